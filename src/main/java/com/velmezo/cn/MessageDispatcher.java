/*
 * Fans out events posted on the EventBus to the screen that handles them. A single lazily created
 * instance keeps one reference per kind of receiver, each set through its own setter.
 * onMessageEvent runs on the main thread, switches on the event's mType string, casts mObject and
 * mExtra to the types that receiver expects and calls it. A receiver must be registered before
 * events for it are posted. Each setter replaces the previous receiver, so only the most recently
 * registered screen of a kind gets its events.
 */
package com.velmezo.cn;

import com.velmezo.cn.home.Appinfo;
import com.velmezo.cn.home.Config;
import com.velmezo.cn.home.HomeDelegate;
import com.velmezo.cn.liveroom.LiveRoomNetworkInterface;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.mes.MesDelegate;
import com.velmezo.cn.mine.MeetCancelApiResult;
import com.velmezo.cn.mine.MineDelegate;
import com.velmezo.cn.ugc.UgcDelegate;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.ParentInterface;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageDispatcher {

    /**
     * Created by the first getInstance call and reused after that; the private constructor means
     * no other code can make a second instance.
     */
    private static MessageDispatcher mDispatcher;
    private HomeDelegate mHomeDelegate;
    private MineDelegate mMineDelegate;
    /**
     * Receives the app-level events: config-driven push binding, the new-version dialog and its
     * download progress, network errors and page switching.
     */
    private ParentInterface mParent;
    private LiveRoomNetworkInterface mLiveRoomParent;
    private UgcDelegate mUgcDelegate;
    private MesDelegate mMesDelegate;

    private MessageDispatcher() {

    }

    public static MessageDispatcher getInstance() {
        if (mDispatcher == null)
            mDispatcher = new MessageDispatcher();
        return mDispatcher;
    }

    public void setHomeDelegate(HomeDelegate delegate) {
        mHomeDelegate = delegate;
    }

    public void setMineDelegate(MineDelegate delegate) {
        mMineDelegate = delegate;
    }

    public void setParentInterface(ParentInterface parent) {
        this.mParent = parent;
    }


    public void setLiveRoomParent(LiveRoomNetworkInterface liveRoomParent) {
        this.mLiveRoomParent = liveRoomParent;
    }

    public void setUgcDelegate(UgcDelegate ugcDelegate) {
        this.mUgcDelegate = ugcDelegate;
    }

    public void setMesDelegate(MesDelegate mesDelegate) {
        this.mMesDelegate = mesDelegate;
    }

    /**
     * Called only while this instance is registered with an EventBus. ThreadMode.MAIN delivers
     * every event on the main thread, so the receivers can update views directly. Types not listed
     * below fall through and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.mType) {
            case "event_config":
                // The config is stored first and then read back from GlobalStatus, so the
                // push-binding check sees the config that was just received.
                GlobalStatus.getInstance().setConfig((Config) event.mObject);
                if (GlobalStatus.getInstance().getConfig().needBindPush()) {
                    mParent.bindPushId();
                }
                break;
            case "event_newapp":
                mParent.showNewAppDialog((Appinfo) event.mObject);
                break;
            case "event_newapp_download_progress":
                mParent.onDownloading((Integer) event.mExtra);
                break;
            case "event_newapp_download_succ":
                mParent.onDownloadSucc();
                break;
            case "event_newapp_download_fail":
                mParent.onDownloadFailed((Exception) event.mExtra);
                break;
            case "event_default_userinfo":
                // A default user is applied only while no one is logged in, so it never replaces
                // the logged-in user's info.
                if (!GlobalStatus.mLoginStatus)
                    GlobalStatus.getInstance().setUserInfo((Userinfo) event.mObject);
                break;
            case "event_home_mine":
                mHomeDelegate.onLoadHomeMineDataFinish((ArrayList) event.mObject);
                break;
            // A refresh of the hot talks and their first load go to the same receiver method, with
            // mExtra carrying an Integer alongside the list.
            case "event_home_update_hot_talk":
                mHomeDelegate.onLoadHomeHotDataFinish((ArrayList) event.mObject, (Integer) event.mExtra);
                break;
            case "event_home_hot_talk":
                mHomeDelegate.onLoadHomeHotDataFinish((ArrayList) event.mObject, (Integer) event.mExtra);
                break;
            case "event_home_module_change":
                mParent.switchPage((Integer) event.mObject);
                break;
            case "event_home_his":
                mHomeDelegate.onLoadHomeHisDataFinish((ArrayList) event.mObject);
                break;
            case "event_mine_data":
                mMineDelegate.onLoadMineMineDataFinish((ArrayList) event.mObject, (Integer) event.mExtra);
                break;
            case "event_mine_cancel_meet_succ":
                mMineDelegate.onMeetCancelSucc((MeetCancelApiResult) event.mObject);
                break;
            case "event_mine_cancel_meet_fail":
                mMineDelegate.onMeetCancelFail();
                break;
            case "event_error":
                mHomeDelegate.onLoadError();
                break;
            case "event_show_neterr":
                mParent.showNetErr();
                break;
            case "event_home_discuss_room":
                mHomeDelegate.onDiscussMeetSucc((Integer) event.mObject);
                break;
            case "event_home_visit_room":
                mHomeDelegate.onListenMeetSucc((Integer) event.mObject);
                break;
            case "event_home_discuss_room_fail":
                mHomeDelegate.onDiscussMeetFail((Integer)event.mObject, (String)event.mExtra);
                break;
            case "event_home_visit_room_fail":
                mHomeDelegate.onListenMeetFail((Integer)event.mObject, (String)event.mExtra);
                break;
            case "event_ugc_get":
                mUgcDelegate.onLoadUgcDataFinish((ArrayList)event.mObject, (Integer)event.mExtra);
                break;
            // UGC load errors are consumed here without calling any receiver.
            case "event_ugc_get_error":
                break;
            case "event_ugc_praise":
                mUgcDelegate.onPraiseSucc((Integer)event.mObject);
                break;
            case "event_ugc_unpraise":
                mUgcDelegate.onUnPraiseSucc((Integer)event.mObject);
                break;
            case "event_action_cancel_meet":
                // The meet cancellations above use separate success and failure types, but this
                // one carries its outcome in mSuccFlag and reads mObject only on success.
                if(event.mSuccFlag) {
                    mMineDelegate.onActionCancelSucc((MeetCancelApiResult)event.mObject);
                } else {
                    mMineDelegate.onActionCancelFail();
                }
                break;
            case "event_msg_get":
                mMesDelegate.onLoadMesDataFinish((ArrayList)event.mObject, (Integer)event.mExtra);
                break;
        }
    }


}
