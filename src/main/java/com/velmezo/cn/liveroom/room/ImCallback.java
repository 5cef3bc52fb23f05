/*
 * Turns the live-room SDK's IM callbacks into calls on the LiveRoomInnerInterface given to the
 * constructor, which is the only state the class holds. Each user-state entry becomes a
 * LivePlayDiscussUserItem with the default icon, "wx" and the numeric user ID, and is reported
 * through onUserUpdated. Room messages are dispatched first by category and then by exact content
 * string. Commands of the form "stopsay_<uid>" are parsed by handleStopSay. Online-count and
 * big-room callbacks are accepted and do nothing.
 */
package com.velmezo.cn.liveroom.room;

import com.velmezo.cn.liveroom.LivePlayDiscussUserItem;
import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.velmezo.cn.util.Utils;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

public class ImCallback implements IZegoIMCallback {
    public LiveRoomInnerInterface mInnerInterface;

    public ImCallback(LiveRoomInnerInterface innerInterface){
        mInnerInterface = innerInterface;
    }

    @Override
    public void onUpdateOnlineCount(String roomID, int onlineCount) {

    }

    @Override
    public void onUserUpdate(ZegoUserState[] zegoUserState, int updateType) {
        // Entries are handled in array order. Each userID must parse as a decimal int; otherwise
        // parseInt throws NumberFormatException and the rest of the batch is not processed.
        for(int j = 0; j < zegoUserState.length; j++){
            ZegoUserState state = zegoUserState[j];
            LivePlayDiscussUserItem item = new LivePlayDiscussUserItem(state.userName, Utils.DEFAULT_USER_ICON_URL,
                "wx", Integer.parseInt(state.userID), "");
            // Only an entry with both updateFlag 1 and roomRole 1 triggers onChangeAuthor, and
            // that call comes before onUserUpdated, so the listener sees the author change first.
            // Every entry, whatever its flag, still reaches onUserUpdated with the raw flag.
            if(state.updateFlag == 1){
                if(state.roomRole == 1){
                    mInnerInterface.onChangeAuthor(item);
                }
            }
            mInnerInterface.onUserUpdated(item, state.updateFlag);
        }
    }

    @Override
    public void onRecvRoomMessage(String roomID, ZegoRoomMessage[] zegoRoomMessage) {
        for(int i = 0; i < zegoRoomMessage.length; i++){
            ZegoRoomMessage roomMessage = zegoRoomMessage[i];
            String msg = roomMessage.content;
            // Control messages are sent with type 1 and category 100 (chat with category 1), so
            // the switch is on the category, not the type.
            switch(roomMessage.messageCategory){
                // text message
                case 1:
                    // chat text: a stop-say comes only as a control message (category 100)
                    switch(roomMessage.content){
                        // Matching is exact and case-sensitive. "Praise" or "praise " falls to the
                        // default branch and is delivered as ordinary chat text with the sender's
                        // name and ID.
                        case "praise":
                            mInnerInterface.onReceiveRoomPraise();
                            break;
                        case "tread":
                            mInnerInterface.onReceiveRoomTread();
                            break;
                        case "praisestopedsay":
                            mInnerInterface.onReceiveRoomPraiseStopedSay(roomMessage.fromUserName);
                            break;
                        case "praisestopsay":
                            mInnerInterface.onReceiveRoomPraiseStopSay();
                            break;
                        default:
                            mInnerInterface.onReceiveUserMsg(roomMessage.fromUserName, roomMessage.fromUserID, roomMessage.content);
                    }
                    break;
                // command message
                case 100:
                    new LivePlayDiscussUserItem(roomMessage.fromUserName,
                        Utils.DEFAULT_USER_ICON_URL, "wx", Integer.parseInt(roomMessage.fromUserID), "");
                    // A "login" command triggers no callback, and neither does any unknown command
                    // that does not start with "stopsay_".
                    switch(msg){
                        case "logout":
                            mInnerInterface.onTalkFinishReceived();
                            break;
                        case "login":
                            break;
                        case "praise":
                            mInnerInterface.onReceiveRoomPraise();
                            break;
                        case "tread":
                            mInnerInterface.onReceiveRoomTread();
                            break;
                        case "praisestopsay":
                            mInnerInterface.onReceiveRoomPraiseStopSay();
                            break;
                        case "praisestopedsay":
                            mInnerInterface.onReceiveRoomPraiseStopedSay(roomMessage.fromUserName);
                            break;
                        default:
                            if(msg.startsWith("stopsay_")){
                                handleStopSay(msg);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Splits on underscores and needs exactly two parts. "stopsay_1024" gives ["stopsay","1024"]
     * and calls onReceiveUserStopTextSayMsg(1024). "stopsay_1_2" gives three parts and "stopsay_"
     * gives one, because split drops the trailing empty string, so both are ignored.
     */
    private void handleStopSay(String msg){
        String[] parts = msg.split("_");
        if(parts.length == 2){
            int uid;
            // A non-numeric or out-of-range id such as "stopsay_abc" returns without a callback
            // instead of throwing out of the SDK callback.
            try {
                uid = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return;
            }
            mInnerInterface.onReceiveUserStopTextSayMsg(uid);
        }
    }

    @Override
    public void onRecvBigRoomMessage(String roomID, ZegoBigRoomMessage[] zegoBigRoomMessage) {
    }
}
