/*
 * Singleton that stores and reads string, int and boolean values. Each call opens the preferences
 * again from the saved Context, and each store writes with commit.
 */
package com.velmezo.cn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one SharedPreferences file named "velmezo". init must be given a Context before any
 * get or store, or mContext is null.
 */
public class SharedController {
    private static SharedController mSharedController;
    private Context mContext;
    private SharedController(){}

    /**
     * Lazy creation; the instance exists before init, so getInstance alone does not make it ready
     * for reads or writes.
     */
    public static SharedController getInstance(){
        if(mSharedController == null){
            mSharedController = new SharedController();
        }

        return mSharedController;
    }

    /**
     * The given Context stays referenced by the static instance for every later call.
     */
    public void init(Context context){
        mContext = context;
    }

    public void storeString(String key, String value){
        SharedPreferences sp = mContext.getSharedPreferences("velmezo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously before it returns.
        editor.commit();
    }

    public void storeInt(String key, int value){
        SharedPreferences sp = mContext.getSharedPreferences("velmezo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key){
        SharedPreferences sp = mContext.getSharedPreferences("velmezo", Context.MODE_PRIVATE);
        // A missing key reads as -1, so a stored -1 looks the same as no value.
        return sp.getInt(key, -1);
    }

    public String getString(String key){
        SharedPreferences sp = mContext.getSharedPreferences("velmezo", Context.MODE_PRIVATE);
        // A missing key returns the empty string.
        return sp.getString(key, "");
    }

    public void storeBoolean(String key, boolean value){
        SharedPreferences sp = mContext.getSharedPreferences("velmezo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key){
        SharedPreferences sp = mContext.getSharedPreferences("velmezo", Context.MODE_PRIVATE);
        // A missing key reads as false; getBooleanInDefault lets the caller pick the default
        // instead.
        return sp.getBoolean(key, false);
    }
    public boolean getBooleanInDefault(String key, boolean defValue){
        SharedPreferences sp = mContext.getSharedPreferences("velmezo", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }
}
