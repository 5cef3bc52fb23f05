/*
 * Holds one picture picked for upload: its local path, a type code, a thumbnail path and the file
 * name derived from the local path. Its network path stays null until setNetPath is called.
 */
package com.velmezo.cn.ugc;

import com.velmezo.cn.util.Utils;

public class UgcPicItem{
    public String mNetPath;
    public String mLocalPath;
    public int mType;
    public  String mFileName;
    public String mThumbPath;


    public UgcPicItem(String path, int type, String thumbPath){
        mLocalPath = path;
        mType = type;
        mFileName = Utils.getInstance().getFileNameByPath(mLocalPath);
        mThumbPath = thumbPath;
    }

    public void setNetPath(String path){
        mNetPath = path;
    }

    public String getNetPath(){
        return mNetPath;
    }

    public String getLocalPath(){
        return mLocalPath;
    }

    public int getType(){
        return mType;
    }

    public String getThumbPath(){return mThumbPath;}
}
