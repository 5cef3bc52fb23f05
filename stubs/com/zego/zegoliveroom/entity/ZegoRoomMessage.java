// Stand-in for the Zego live-room SDK, which is not served: a message sent to the room with sendRoomMessage.
package com.zego.zegoliveroom.entity;

public class ZegoRoomMessage {
    public String fromUserID;
    public String fromUserName;
    public String content;
    public int messageType;
    public int messageCategory;
}
