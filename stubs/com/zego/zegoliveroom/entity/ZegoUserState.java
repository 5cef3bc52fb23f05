// Stand-in for the Zego live-room SDK, which is not served: a member who joined (updateFlag 1) or left (updateFlag 2) a room, with the role it logged in with.
package com.zego.zegoliveroom.entity;

public class ZegoUserState {
    public String userID;
    public String userName;
    public int updateFlag;
    public int roomRole;
}
