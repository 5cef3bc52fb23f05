// Stand-in for the Zego live-room SDK, which is not served: a big-room message; the stand-in sends none, the code only names the type in IZegoIMCallback.
package com.zego.zegoliveroom.entity;

public class ZegoBigRoomMessage {
}
