// Stand-in for the Zego live-room SDK, which is not served: play quality; the stand-in has no network to measure, the code only names the type.
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
}
