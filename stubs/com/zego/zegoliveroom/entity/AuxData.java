// Stand-in for the Zego live-room SDK, which is not served: aux audio data; the code only returns null for it.
package com.zego.zegoliveroom.entity;

public class AuxData {
}
