/*
 * Process-wide login state. A lazily created singleton's init reads the saved login flag and puts
 * either a stored or a temporary Userinfo into static fields. unLogin clears the flag and swaps in
 * a temporary user. The config is an instance field set by whoever loads it.
 */
package com.velmezo.cn.util;

import com.velmezo.cn.home.Config;
import com.velmezo.cn.login.Userinfo;

public class GlobalStatus {
    private static GlobalStatus mGlobalStatus;
    public static boolean mLoginStatus;
    public  static Userinfo mUserinfo;
    public static String mPushId = "";
    public Config mConfig;
    private GlobalStatus(){}

    public static GlobalStatus getInstance(){
        if(mGlobalStatus == null){
            mGlobalStatus = new GlobalStatus();
        }

        return mGlobalStatus;
    }

    public void init(){
        // SharedController.init must have run first, because the flag is read through it; a
        // missing flag reads as false, which takes the temporary-user branch.
        mLoginStatus = SharedController.getInstance().getBoolean("login_flag");
        if(mLoginStatus){
            mUserinfo = Userinfo.initBySharedPreference();
        }else{
            mUserinfo = Userinfo.initByTempUser();
        }
    }

    public void setConfig(Config config){
        mConfig = config;
    }

    public Config getConfig(){
        return mConfig;
    }

    /**
     * Copies uid, name and head image URL into the existing mUserinfo instead of replacing it, so
     * init must have run first. The login flag is left unchanged.
     */
    public void setUserInfo(Userinfo userinfo){
        mUserinfo.setUid(userinfo.getUid());
        mUserinfo.setName(userinfo.getName());
        mUserinfo.setHeadimgurl(userinfo.getHeadimgurl());
        mUserinfo.storeTempUserInfo();
    }

    public void unLogin(){
        mLoginStatus = false;
        SharedController.getInstance().storeBoolean("login_flag", false);
        mUserinfo = Userinfo.initByTempUser();
        mUserinfo.storeTempUserInfo();
    }

    public String toString(){
        return "";
    }
}
