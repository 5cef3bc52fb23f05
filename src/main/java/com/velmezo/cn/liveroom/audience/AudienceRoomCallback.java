/*
 * Handles room events for an audience member. Connection problems are only reported to
 * YoumenController. Stream adds and deletes show or hide the audience player and start or stop
 * playback. Custom commands are decoded into a numeric type and then dispatched to
 * LiveRoomInnerInterface or EventBus. Every handler works through the shared inner interface and
 * the single ZegoLiveRoom taken from LiveManager. It never keeps state of its own across calls.
 */
package com.velmezo.cn.liveroom.audience;

import android.content.Context;

import com.velmezo.cn.liveroom.LiveManager;
import com.velmezo.cn.liveroom.LiveMessageEvent;
import com.velmezo.cn.liveroom.LivePlayDiscussUserItem;
import com.velmezo.cn.liveroom.LiveRoomCountDownItem;
import com.velmezo.cn.liveroom.LiveRoomDetail;
import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.greenrobot.eventbus.EventBus;

public class AudienceRoomCallback implements IZegoRoomCallback {

    /**
     * Used only as the context argument for YoumenController reports.
     */
    private Context mContext;

    private LiveRoomInnerInterface mInnerInterface;

    public AudienceRoomCallback(Context context, LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
        mContext = context;
    }

    @Override
    public void onKickOut(int errorCode, String roomId, String reason) {
        // Kick-out, disconnect, reconnect and temp-broken each send the same map shape: errCode,
        // the room ID under "msg", the api name, and userType "audience", tagged "RoomCallback".
        // None of them changes playback or UI.
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomId).add("api", "onKickOut").add("userType", "audience").reportMapErr(mContext, "RoomCallback");
    }

    @Override
    public void onDisconnect(int errorCode, String roomId) {
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomId).add("api", "onDisconnect").add("userType", "audience").reportMapErr(mContext, "RoomCallback");
    }

    @Override
    public void onReconnect(int errorCode, String roomId) {
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomId).add("api", "onReconnect").add("userType", "audience").reportMapErr(mContext, "RoomCallback");

    }

    @Override
    public void onTempBroken(int errorCode, String roomId) {
        YoumenController.getInstance().getYoumenMapErr().add("errCode", errorCode).add("msg", roomId).add("api", "onTempBroken").add("userType", "audience").reportMapErr(mContext, "RoomCallback");

    }

    @Override
    public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomId) {
        ZegoLiveRoom zegoLiveRoom = LiveManager.getInstance().getZegoLiveRoom();
        // A single type code applies to the whole batch, so every stream in one call takes the
        // same branch.
        for (ZegoStreamInfo streamInfo : streamList) {
            // 2001: stream added, 2002: stream deleted
            if (type == 2001) {
                String userID = streamInfo.userID;
                if (mInnerInterface.getLivePlayerItemByStreamId(userID) != null) {
                    // This is a substring test. For example, extraInfo "video=on;mic=on" gives
                    // true and "video=off" gives false, so the player is shown or hidden in
                    // audio-only form.
                    boolean isVideo = streamInfo.extraInfo.contains("video=on");
                    mInnerInterface.getLivePlayerDiscussController().showAudiencePlayer(isVideo);
                    // The player view is shown first, and then playback is bound to the audience
                    // player view in view mode 1. The same stream ID is used for both calls.
                    zegoLiveRoom.startPlayingStream(streamInfo.streamID, mInnerInterface.getAudiencePlayer());
                    zegoLiveRoom.setViewMode(1, streamInfo.streamID);
                    mInnerInterface.noticeStreamStart(userID, streamInfo.userName);
                }
            } else if (type == 2002) {
                // Playback stops for every deleted stream, before the user lookup. A stream whose
                // user has no player item is still stopped, but its UI stays unchanged.
                zegoLiveRoom.stopPlayingStream(streamInfo.streamID);
                String userID = streamInfo.userID;
                if (mInnerInterface.getLivePlayerItemByStreamId(userID) != null) {
                    boolean isVideo = streamInfo.extraInfo.contains("video=on");
                    mInnerInterface.getLivePlayerDiscussController().hideAudiencePlayer(isVideo);
                    mInnerInterface.noticeStreamStop(userID, streamInfo.userName);
                }
            }

        }
    }

    @Override
    public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomId) {

    }

    @Override
    public void onRecvCustomCommand(String userID, String userName, String content, String roomId) {
        // An empty result ends handling before any user or room state is touched.
        String[] commandContent = Utils.getInstance().getCustomCommandByStr(content);
        if (commandContent.length < 1) {
            return;
        }
        // The room detail is read here, but it is used only by type 1 for its max duration.
        LiveRoomDetail liveRoomDetail = mInnerInterface.getRoomDetail();

        int commandType;
        int customId;
        // Both parses share one try block, so a non-numeric user ID drops the command even when
        // the command type is valid. A non-numeric command type drops it as well.
        try {
            commandType = Integer.parseInt(commandContent[0]);
            customId = Integer.parseInt(userID);
        } catch (NumberFormatException e) {
            return;
        }
        // Each command that parses refreshes the sender's user item with the default icon,
        // including types that no branch below handles.
        LivePlayDiscussUserItem audienceUserItem = new LivePlayDiscussUserItem(userName, Utils.DEFAULT_USER_ICON_URL, "wx", customId, "");
        mInnerInterface.onUserUpdated(audienceUserItem, 1);
        if (commandType == 1) {
            // Type 1 goes out on EventBus rather than through the inner interface. It carries the
            // type and the room's max duration to the countdown item.
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_START_MEET,
                    new LiveRoomCountDownItem(commandType, liveRoomDetail.getMaxDuration())));
        } else if (commandType == 3) {
            // Type 3 needs a second numeric field. For example, fields ["3","60"] hide the apply
            // view and call startUpdateThread(3, 60), while ["3"] or ["3","x"] do nothing further.
            if (commandContent.length < 2) {
                return;
            }
            int minorContent;
            try {
                minorContent = Integer.parseInt(commandContent[1]);
            } catch (NumberFormatException e) {
                return;
            }
            // The apply view is hidden before the update thread starts, so a type 3 command always
            // clears any pending apply UI.
            mInnerInterface.noticeAudienceHieApplyView();
            mInnerInterface.startUpdateThread(commandType, minorContent);
        } else if (commandType == 4) {
            mInnerInterface.noticeAudienceShowApplyView();
        } else if (commandType == 5) {
            // Types 5, 6, 9, 10 and 11 pass the sender's numeric ID along, and types 10 and 11
            // also pass the name. Types 7 and 8 carry no sender data.
            mInnerInterface.onPraiseReceived(customId);
        } else if (commandType == 6) {
            mInnerInterface.onTreadReceived(customId);
        } else if (commandType == 9) {
            mInnerInterface.onPraiseStopSayReceived(customId);
        } else if (commandType == 7) {
            mInnerInterface.onTalkFinishReceived();
        } else if (commandType == 8) {
            mInnerInterface.onSpeakFinishBySelf();
        } else if (commandType == 10) {
            mInnerInterface.onSpeakFinishByPraise(customId, userName);
        } else if (commandType == 11) {
            mInnerInterface.onSpeakFinishByReview(customId, userName);
        }
    }
}
