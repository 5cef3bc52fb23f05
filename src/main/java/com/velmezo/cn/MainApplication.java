/*
 * Runs once when the app process starts and prepares what the screens rely on: shared helpers and
 * global status, the analytics and push SDK, and the live-room SDK. Push registration stores the
 * device token in GlobalStatus.mPushId. The click handler turns a tapped notification's custom
 * action and extras into an Intent for the matching screen. The live-room engine is created here,
 * stored in LiveManager and initialized, and ZegoInitCallback records the outcome in LiveManager's
 * init status. onTerminate releases that same engine.
 */
package com.velmezo.cn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.velmezo.cn.liveroom.LiveManager;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.setting.CallbackAcitivity;
import com.velmezo.cn.ugc.UgcCommentActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;

public class MainApplication extends Application {

    /**
     * Read once, at the end of onCreate, where it is passed to setDisplayNotificationNumber as the
     * push agent's displayed-notification count.
     */
    private final int DEFAULT_NOTIFICATION_NUMBER = 3;

    @Override
    public void onCreate() {
        super.onCreate();
        // A notification tap may start the process without MainActivity, so what its init sets
        // up is set up here too; the routed screens read the user.
        SharedController.getInstance().init(this);
        Utils.getInstance().init(this);
        GlobalStatus.getInstance().init();
        // The analytics and push SDK is configured before PushAgent is obtained and registered
        // below; its logging is off and page views are collected automatically.
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        PushAgent pushAgent = PushAgent.getInstance(this);
        // The token comes back through this callback rather than as a return value; on success it
        // lands in GlobalStatus.mPushId for later code to read, and on failure the field is left
        // as it was.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                GlobalStatus.mPushId = deviceToken;
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
            }

        });
        // Routes a tapped notification by uMessage.custom. "roomdetail" and "commentpage" open a
        // specific screen when their id extra is present and fall back to MainActivity otherwise,
        // "callback" opens CallbackAcitivity, and any other value opens MainActivity. Every Intent
        // carries source "push" and FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // Application context starts an activity.
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                Intent intent = new Intent();
                String custom = uMessage.custom;
                switch (custom) {
                    case "roomdetail":
                        if (uMessage.extra.get("roomid") != null) {
                            // The extra arrives as a string and is parsed to int, so a
                            // notification with roomid "42" starts LiveRoomActivity with the int
                            // extra roomid = 42.
                            int roomId = Integer.parseInt(uMessage.extra.get("roomid"));
                            intent.setClass(context, LiveRoomActivity.class);
                            intent.putExtra("roomid", roomId);
                            intent.putExtra("source", "push");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            intent.setClass(context, MainActivity.class);
                            intent.putExtra("source", "push");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        break;
                    case "commentpage":
                        if (uMessage.extra.get("msgId") != null) {
                            // The key changes on the way through: the notification's msgId becomes
                            // the int extra "id" that UgcCommentActivity receives.
                            intent.putExtra("id", Integer.parseInt(uMessage.extra.get("msgId")));
                            intent.putExtra("source", "push");
                            intent.setClass(context, UgcCommentActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            intent.setClass(context, MainActivity.class);
                            intent.putExtra("source", "push");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        break;
                    case "callback":
                        intent.setClass(context, CallbackAcitivity.class);
                        intent.putExtra("source", "push");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    default:
                        intent.setClass(context, MainActivity.class);
                        intent.putExtra("source", "push");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                }
            }
        });
        pushAgent.setDisplayNotificationNumber(DEFAULT_NOTIFICATION_NUMBER);

        // The live-room SDK is started last; its result arrives through ZegoInitCallback, so
        // LiveManager's init status is not known when this call returns.
        initZegoSdk();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the SDK through the same ZegoLiveRoom instance that initZegoSdk stored in
        // LiveManager.
        LiveManager.getInstance().getZegoLiveRoom().unInitSDK();
    }

    private void initZegoSdk() {
        // The SDK context is supplied first, then the engine is stored in LiveManager, so that
        // initSDK, reached through getZegoLiveRoom(), acts on that stored instance.
        ZegoLiveRoom.setSDKContext(new ZegoContext());

        ZegoLiveRoom.setTestEnv(false);

        LiveManager.getInstance().init(new ZegoLiveRoom());

        // Completion is reported to ZegoInitCallback rather than returned by this call.
        LiveManager.getInstance().getZegoLiveRoom().initSDK(0L, Utils.LIVE_APP_SIGN, new ZegoInitCallback());
    }


    /**
     * 监听初始化是否成功
     */
    class ZegoInitCallback implements IZegoInitSDKCompletionCallback {

        @Override
        public void onInitSDK(int errorCode) {
            // Zero counts as success. Any other code is reported as an error with the code
            // appended to the message, and LiveManager is marked as not initialized.
            if (errorCode != 0) {
                YoumenController.getInstance().reportErr(MainApplication.this, "ZegoInitFail code = " + errorCode);
                LiveManager.getInstance().setInitStatus(false);
            } else {
                LiveManager.getInstance().setInitStatus(true);
            }
        }
    }

    /**
     * Supplies the SDK with the application context and its logging settings. getLogPath builds a
     * zegolog folder under the external cache directory, and getLogFileSize returns 10 * 1024 *
     * 1024 = 10,485,760 bytes.
     */
    class ZegoContext implements ZegoLiveRoom.SDKContextEx {

        @Override
        public String getLogPath() {
            return getAppContext().getExternalCacheDir().getAbsolutePath() + "/zegolog/";
        }

        @Override
        public Application getAppContext() {
            return MainApplication.this;
        }

        @Override
        public long getLogFileSize() {
            return 10 * 1024 * 1024;
        }

        @Override
        public String getSoFullPath() {
            return null;
        }

        @Override
        public String getSubLogFolder() {
            return null;
        }
    }
}
