/*
 * Lifecycle contract for a sub-page: it is created with its activity and parent services, then
 * shown, hidden and destroyed.
 */
package com.velmezo.cn.util;

import android.app.Activity;

public interface SubInterface {
    void onCreate(Activity activity, ParentInterface parentInterface);

    void onDestroy();

    void onShow();

    void onHide();
}
