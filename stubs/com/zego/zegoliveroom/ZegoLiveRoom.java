// Stand-in for the Zego live-room SDK, which is not served: this process stands for the room
// service. Rooms are kept in a static registry by room ID; each instance that logs in is a member
// with the user set (setUser) before its login and its role (1 anchor, 2 audience), so a second
// instance can play another phone; at login it is told of the members already there. There is no
// camera, microphone or server: a stream is an entry in its room, and every callback is posted to
// the main looper. A null callback argument is allowed: that answer is then dropped.
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoResponseCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.callback.im.IZegoRoomMessageCallback;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {

    public interface SDKContextEx {
        String getLogPath();

        Application getAppContext();

        long getLogFileSize();

        String getSoFullPath();

        String getSubLogFolder();
    }

    /** One room of the service: its members, its live streams and the join requests not answered yet. */
    private static class Room {
        final String id;
        final List<ZegoLiveRoom> members = new ArrayList<>();
        final List<ZegoStreamInfo> streams = new ArrayList<>();
        final Map<Integer, JoinRequest> joinRequests = new HashMap<>();
        int nextSeq = 1;

        Room(String id) {
            this.id = id;
        }
    }

    private static class JoinRequest {
        final ZegoLiveRoom from;
        final IZegoResponseCallback callback;

        JoinRequest(ZegoLiveRoom from, IZegoResponseCallback callback) {
            this.from = from;
            this.callback = callback;
        }
    }

    private interface Delivery {
        void to(ZegoLiveRoom member);
    }

    private static final Map<String, Room> sRooms = new HashMap<>();

    private static String sUserID;
    private static String sUserName;
    private static long sLastMessageID;

    // Taken from setUser at loginRoom, so each instance stays the user it logged in as.
    private String mUserID;
    private String mUserName;
    private int mRole;
    private Room mRoom;
    private ZegoStreamInfo mPublishedStream;

    private IZegoRoomCallback mRoomCallback;
    private IZegoLivePublisherCallback mPublisherCallback;
    private IZegoLivePlayerCallback mPlayerCallback;
    private IZegoIMCallback mIMCallback;

    public static void setSDKContext(SDKContextEx context) {
        // Nothing to load or log: the service runs in this process.
    }

    public static void setTestEnv(boolean testEnv) {
        // There is only one environment: this process.
    }

    public static void setUser(String userID, String userName) {
        sUserID = userID;
        sUserName = userName;
    }

    public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitSDK(0);
                }
            }
        });
        return true;
    }

    public boolean unInitSDK() {
        return logoutRoom();
    }

    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
        // Every room is created on first login, and member updates are always sent.
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        mRoomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        mPublisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public void setZegoIMCallback(IZegoIMCallback callback) {
        mIMCallback = callback;
    }

    /**
     * Joins the room as the user last given to setUser, with this role. The login answer carries the
     * streams live in the room; then one onUserUpdate lists the members already there (flag 1,
     * their roles), and the other members are told of the new member.
     */
    public boolean loginRoom(String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (mRoom != null) {
            logoutRoom();
        }
        mUserID = sUserID;
        mUserName = sUserName;
        mRole = role;
        Room room = sRooms.get(roomID);
        if (room == null) {
            room = new Room(roomID);
            sRooms.put(roomID, room);
        }
        final List<ZegoUserState> present = new ArrayList<>();
        for (ZegoLiveRoom member : room.members) {
            present.add(member.userState(1));
        }
        room.members.add(this);
        mRoom = room;
        final Room joined = room;
        final ZegoStreamInfo[] streams = room.streams.toArray(new ZegoStreamInfo[0]);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginCompletion(0, streams);
                }
                if (mRoom == joined && mIMCallback != null && !present.isEmpty()) {
                    mIMCallback.onUserUpdate(present.toArray(new ZegoUserState[0]), 0);
                }
            }
        });
        sendUserUpdate(1);
        return true;
    }

    /** Leaves the room: this member's stream ends and the other members are told it left. */
    public boolean logoutRoom() {
        if (mRoom == null) {
            return true;
        }
        stopPublishing();
        sendUserUpdate(2);
        mRoom.members.remove(this);
        if (mRoom.members.isEmpty()) {
            sRooms.remove(mRoom.id);
        }
        mRoom = null;
        return true;
    }

    // No camera: the preview and the camera settings have nothing to act on.

    public boolean setPreviewView(Object view) {
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean startPreview() {
        return true;
    }

    public boolean stopPreview() {
        return true;
    }

    public boolean enableCamera(boolean enable) {
        return true;
    }

    public boolean setFrontCam(boolean front) {
        return true;
    }

    public boolean enableBeautifying(int feature) {
        return true;
    }

    /**
     * Puts this member's stream in the room (a null extraInfo becomes ""). The other members get
     * onStreamUpdated(2001); the publisher gets onPublishStateUpdate(0) and, as no microphone
     * delivers anything, at once onCaptureAudioFirstFrame.
     */
    public boolean startPublishing(final String streamID, String title, int flag, String extraInfo) {
        if (mRoom == null) {
            return false;
        }
        stopPublishing();
        final ZegoStreamInfo info = new ZegoStreamInfo();
        info.userID = mUserID;
        info.userName = mUserName;
        info.streamID = streamID;
        info.extraInfo = extraInfo == null ? "" : extraInfo;
        mRoom.streams.add(info);
        mPublishedStream = info;
        sendStreamUpdate(2001, info);
        final Room room = mRoom;
        post(new Runnable() {
            @Override
            public void run() {
                if (mRoom == room && mPublisherCallback != null) {
                    mPublisherCallback.onPublishStateUpdate(0, streamID, new HashMap<String, Object>());
                    mPublisherCallback.onCaptureAudioFirstFrame();
                }
            }
        });
        return true;
    }

    /** Takes this member's stream out of the room; the other members get onStreamUpdated(2002). */
    public boolean stopPublishing() {
        if (mPublishedStream == null) {
            return true;
        }
        mRoom.streams.remove(mPublishedStream);
        sendStreamUpdate(2002, mPublishedStream);
        mPublishedStream = null;
        return true;
    }

    /** Plays a stream of the room: true, and onPlayStateUpdate(0), when it is live there. */
    public boolean startPlayingStream(final String streamID, Object view) {
        if (mRoom == null || findStream(streamID) == null) {
            return false;
        }
        final Room room = mRoom;
        post(new Runnable() {
            @Override
            public void run() {
                if (mRoom == room && mPlayerCallback != null) {
                    mPlayerCallback.onPlayStateUpdate(0, streamID);
                }
            }
        });
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        return true;
    }

    /** Delivers the command to each listed user who is in the room, other than the sender. */
    public boolean sendCustomCommand(ZegoUser[] listUsers, final String content,
                                     final IZegoCustomCommandCallback callback) {
        if (mRoom == null) {
            return false;
        }
        final Set<String> userIDs = new HashSet<>();
        for (ZegoUser user : listUsers) {
            userIDs.add(user.userID);
        }
        final String fromID = mUserID;
        final String fromName = mUserName;
        final String roomID = mRoom.id;
        toOthers(new Delivery() {
            @Override
            public void to(ZegoLiveRoom member) {
                if (userIDs.contains(member.mUserID) && member.mRoomCallback != null) {
                    member.mRoomCallback.onRecvCustomCommand(fromID, fromName, content, roomID);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSendCustomCommand(0, roomID);
                }
            }
        });
        return true;
    }

    /** Delivers the message, with its type and category, to every other member of the room. */
    public boolean sendRoomMessage(int type, int category, String content,
                                   final IZegoRoomMessageCallback callback) {
        if (mRoom == null) {
            return false;
        }
        final ZegoRoomMessage message = new ZegoRoomMessage();
        message.fromUserID = mUserID;
        message.fromUserName = mUserName;
        message.content = content;
        message.messageType = type;
        message.messageCategory = category;
        final String roomID = mRoom.id;
        final long messageID = ++sLastMessageID;
        toOthers(new Delivery() {
            @Override
            public void to(ZegoLiveRoom member) {
                if (member.mIMCallback != null) {
                    member.mIMCallback.onRecvRoomMessage(roomID, new ZegoRoomMessage[]{message});
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSendRoomMessage(0, roomID, messageID);
                }
            }
        });
        return true;
    }

    /**
     * Asks the room's anchor (a member logged in with role 1) to join the live: the anchor gets
     * onJoinLiveRequest with a new seq, which its respondInviteJoinLiveReq answers. False when the
     * room has no anchor.
     */
    public boolean requestJoinLive(IZegoResponseCallback callback) {
        if (mRoom == null) {
            return false;
        }
        ZegoLiveRoom anchor = null;
        for (ZegoLiveRoom member : mRoom.members) {
            if (member != this && member.mRole == 1) {
                anchor = member;
                break;
            }
        }
        if (anchor == null) {
            return false;
        }
        final int seq = mRoom.nextSeq++;
        mRoom.joinRequests.put(seq, new JoinRequest(this, callback));
        final ZegoLiveRoom to = anchor;
        final Room room = mRoom;
        final String fromID = mUserID;
        final String fromName = mUserName;
        post(new Runnable() {
            @Override
            public void run() {
                if (to.mRoom == room && to.mPublisherCallback != null) {
                    to.mPublisherCallback.onJoinLiveRequest(seq, fromID, fromName, room.id);
                }
            }
        });
        return true;
    }

    /** Answers the join-live request seq: its requester's callback gets onResponse(result). */
    public boolean respondInviteJoinLiveReq(int seq, final int result) {
        if (mRoom == null) {
            return false;
        }
        final JoinRequest request = mRoom.joinRequests.remove(seq);
        if (request == null) {
            return false;
        }
        final Room room = mRoom;
        final String fromID = mUserID;
        final String fromName = mUserName;
        post(new Runnable() {
            @Override
            public void run() {
                if (request.from.mRoom == room && request.callback != null) {
                    request.callback.onResponse(result, fromID, fromName);
                }
            }
        });
        return true;
    }

    private ZegoStreamInfo findStream(String streamID) {
        for (ZegoStreamInfo info : mRoom.streams) {
            if (info.streamID.equals(streamID)) {
                return info;
            }
        }
        return null;
    }

    private ZegoUserState userState(int updateFlag) {
        ZegoUserState state = new ZegoUserState();
        state.userID = mUserID;
        state.userName = mUserName;
        state.updateFlag = updateFlag;
        state.roomRole = mRole;
        return state;
    }

    private void sendUserUpdate(int updateFlag) {
        final ZegoUserState state = userState(updateFlag);
        toOthers(new Delivery() {
            @Override
            public void to(ZegoLiveRoom member) {
                if (member.mIMCallback != null) {
                    // The update type is not read by the code.
                    member.mIMCallback.onUserUpdate(new ZegoUserState[]{state}, 0);
                }
            }
        });
    }

    private void sendStreamUpdate(final int type, final ZegoStreamInfo info) {
        final String roomID = mRoom.id;
        toOthers(new Delivery() {
            @Override
            public void to(ZegoLiveRoom member) {
                if (member.mRoomCallback != null) {
                    member.mRoomCallback.onStreamUpdated(type, new ZegoStreamInfo[]{info}, roomID);
                }
            }
        });
    }

    /** Posts the delivery to every other member, dropped for one that has left the room meanwhile. */
    private void toOthers(final Delivery delivery) {
        final Room room = mRoom;
        for (final ZegoLiveRoom member : room.members) {
            if (member != this) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (member.mRoom == room) {
                            delivery.to(member);
                        }
                    }
                });
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
