// Stand-in for the Zego live-room SDK, which is not served: a user of a room, as the code lists the receivers of a custom command.
package com.zego.zegoliveroom.entity;

public class ZegoUser {
    public String userID;
    public String userName;
}
