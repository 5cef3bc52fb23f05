/*
 * Keeps app-update bookkeeping in one shared instance: where the downloaded package is stored,
 * which version was downloaded, and whether the update or install dialog was already shown today.
 * Storage paths come from the app's external files directory, with internal storage as the
 * fallback. The version and both notice days are ints kept through SharedController. Each can-show
 * check pairs with its store call, which records the current day of month so that later checks on
 * the same day return false.
 */
package com.velmezo.cn.home;

import android.content.Context;

import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;

import java.io.File;
import java.util.Calendar;

public class AppUpdateManager {
    private static AppUpdateManager mInstance = null;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static AppUpdateManager getInstance() {
        if (null == mInstance) {
            mInstance = new AppUpdateManager();
        }
        return mInstance;
    }

    private AppUpdateManager() {
    }

    /**
     * Uses external app storage when getExternalFilesDir returns a directory, otherwise internal
     * files, then appends the download folder name.
     */
    public String getFileDownloadDir(Context context) {
        String path = "";
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            path = file.getAbsolutePath() + Utils.APP_DOWNLOAD_DIR_NAME;
        } else {
            path = context.getFilesDir().getAbsolutePath() + Utils.APP_DOWNLOAD_DIR_NAME;
        }
        return path;
    }

    public String getFileDownloadPath(Context context) {
        return getFileDownloadDir(context) + Utils.APP_DOWNLOAD_NAME;

    }

    public void storeAppVersion(int version) {
        SharedController.getInstance().storeInt(Utils.APP_DOWNLOAD_VERSION, version);
    }

    public int getAppVersion() {
        return SharedController.getInstance().getInt(Utils.APP_DOWNLOAD_VERSION);
    }

    /**
     * Compares day of month only: a stored 5 on the 5th means already shown, so the 5th of a later
     * month also reads as shown.
     */
    public boolean canShowUpdateDialog() {
        boolean ret = false;
        int storeDay = SharedController.getInstance().getInt(Utils.APP_UPDATE_NOTICE_DAY);
        int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (curDay != storeDay) {
            ret = true;
        }
        return ret;
    }

    public boolean canShowInstallDialog() {
        boolean ret = false;
        int storeDay = SharedController.getInstance().getInt(Utils.APP_INSTALL_NOTICE_DAY);
        int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (curDay != storeDay) {
            ret = true;
        }
        return ret;
    }

    public void storeHasShowUpdateDialog() {
        int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        SharedController.getInstance().storeInt(Utils.APP_UPDATE_NOTICE_DAY, curDay);
    }

    public void storeHasShowInstallDialog() {
        int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        SharedController.getInstance().storeInt(Utils.APP_INSTALL_NOTICE_DAY, curDay);
    }
}
