/*
 * Services a host screen gives its page modules. These include login checks and prompts, page
 * switching and refresh, and activity launching. It also covers permission checks, push id
 * binding, an image pager opened on a URL list at a start position, and an app-update dialog with
 * download progress callbacks.
 */
package com.velmezo.cn.util;

import android.content.Intent;

import com.velmezo.cn.home.Appinfo;

import java.util.ArrayList;

public interface ParentInterface {
    boolean checkAndHandleUserLogin();
    void switchPage(int index);
    void notifyNeedUpdateAllView();
    void refresh();
    void showNetErr();
    boolean requestLoginPage();
    void skipToActivity(Intent intent);
    boolean checkCalendarPermission(boolean flag);
    void skipToActivityForResult(Intent intent, int requestCode);
    void bindPushId();
    void showImagePager(ArrayList<String> urlArr, int pos);
    void hideImagePager();
    void showNewAppDialog(Appinfo info);
    void onDownloading(int percent);
    void onDownloadSucc();
    void onDownloadFailed(Exception e);
    boolean checkAndApplyPermission(int type);
}
