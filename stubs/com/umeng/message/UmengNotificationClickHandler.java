// Stand-in for the Umeng push SDK (not usable here): the app's handler of a tapped notification,
// set with PushAgent.setNotificationClickHandler and read back with getNotificationClickHandler.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** Called for a notification whose action is a custom one; the app routes it by uMessage.custom. */
    public void dealWithCustomAction(Context context, UMessage uMessage) {
    }
}
