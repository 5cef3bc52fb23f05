/*
 * Handles room events for the author. Connection problems are reported to YoumenController. Stream
 * adds and deletes drive the audience player view and playback on the shared ZegoLiveRoom from
 * LiveManager. Custom commands from participants update the sender's user item and then dispatch a
 * subset of command types to LiveRoomInnerInterface. All state lives behind the inner interface.
 */
package com.velmezo.cn.liveroom.author;

import android.content.Context;

import com.velmezo.cn.liveroom.LiveManager;
import com.velmezo.cn.liveroom.LivePlayDiscussUserItem;
import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public class AuthorRoomCallback implements IZegoRoomCallback {

    private Context mContext;

    private LiveRoomInnerInterface mInnerInterface;

    public AuthorRoomCallback(Context context, LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
        mContext = context;
    }

    @Override
    public void onKickOut(int errorCode, String roomID, String reason) {
        // All four connection events report errCode, the room ID as "msg", the api name and
        // userType "author", and they take no recovery step.
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomID).add("api", "onKickOut").add("userType", "author").reportMapErr(mContext, "RoomCallback");
    }

    @Override
    public void onDisconnect(int errorCode, String roomID) {
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomID).add("api", "onDisconnect").add("userType", "author").reportMapErr(mContext, "RoomCallback");
    }

    @Override
    public void onReconnect(int errorCode, String roomID) {
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomID).add("api", "onReconnect").add("userType", "author").reportMapErr(mContext, "RoomCallback");
    }

    @Override
    public void onTempBroken(int errorCode, String roomID) {
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomID).add("api", "onTempBroken").add("userType", "author").reportMapErr(mContext, "RoomCallback");
    }

    @Override
    public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
        ZegoLiveRoom zegoLiveRoom = LiveManager.getInstance().getZegoLiveRoom();
        for (ZegoStreamInfo streamInfo : streamList) {
            // 2001: stream added, 2002: stream deleted
            if (type == 2001) {
                String userID = streamInfo.userID;
                if (mInnerInterface.getLivePlayerItemByStreamId(userID) != null) {
                    // For example, "video=on" anywhere in extraInfo counts as video, while
                    // "video=off" does not, and the result decides which form of the audience
                    // player is shown.
                    boolean isVideo = streamInfo.extraInfo.contains("video=on");
                    mInnerInterface.getLivePlayerDiscussController().showAudiencePlayer(isVideo);
                    zegoLiveRoom.startPlayingStream(streamInfo.streamID, mInnerInterface.getAudiencePlayer());
                    zegoLiveRoom.setViewMode(1, streamInfo.streamID);
                    mInnerInterface.noticeStreamStart(userID, streamInfo.userName);
                }
            } else if (type == 2002) {
                // The stream is stopped before the lookup, so it stops even when the user has no
                // player item.
                zegoLiveRoom.stopPlayingStream(streamInfo.streamID);
                String userID = streamInfo.userID;
                // An unknown user skips straight to the next stream, leaving the player view and
                // notices unchanged.
                if (mInnerInterface.getLivePlayerItemByStreamId(userID) == null) {
                    continue;
                }
                boolean isVideo = streamInfo.extraInfo.contains("video=on");
                mInnerInterface.getLivePlayerDiscussController().hideAudiencePlayer(isVideo);
                mInnerInterface.noticeStreamStop(userID, streamInfo.userName);
            }
        }
    }

    @Override
    public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {

    }

    @Override
    public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
        // An empty field array ends handling before the user ID is parsed.
        String[] commandContent = Utils.getInstance().getCustomCommandByStr(content);
        if (commandContent.length < 1) {
            return;
        }
        // A non-numeric user ID ends handling before any user update, because the ID becomes the
        // item's numeric key.
        int customId;
        try {
            customId = Integer.parseInt(userID);
        } catch (NumberFormatException e) {
            return;
        }
        // The user update happens before the command type is parsed. So a command such as ["abc"]
        // from user "42" still refreshes user 42, and only then is dropped.
        LivePlayDiscussUserItem audienceUserItem = new LivePlayDiscussUserItem(userName, Utils.DEFAULT_USER_ICON_URL, "wx", customId, "");
        mInnerInterface.onUserUpdated(audienceUserItem, 1);

        int commandType;
        try {
            commandType = Integer.parseInt(commandContent[0]);
        } catch (NumberFormatException e) {
            return;
        }
        // The author handles types 5, 6, 9, 8, 10 and 11. Types 1, 3, 4, 7 and any unknown value
        // are ignored here after the user update.
        if (commandType == 5) {
            mInnerInterface.onPraiseReceived(customId);
        } else if (commandType == 6) {
            mInnerInterface.onTreadReceived(customId);
        } else if (commandType == 9) {
            mInnerInterface.onPraiseStopSayReceived(customId);
        } else if (commandType == 8) {
            mInnerInterface.onSpeakFinishBySelf();
        } else if (commandType == 10) {
            mInnerInterface.onSpeakFinishByPraise(customId, userName);
        } else if (commandType == 11) {
            mInnerInterface.onSpeakFinishByReview(customId, userName);
        }
    }
}
