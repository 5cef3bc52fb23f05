/*
 * Records the room's main stream into MP4 files in the app's external cache directory and uploads
 * the finished files one at a time, in the order they were stopped. startRecord names a file and
 * starts the recorder. stopRecord queues the finished item, and repeated checkUpload calls retry
 * sending the queue head after a short countdown. mIsUploading keeps one upload in flight until
 * onVideoUploadSucc or onVideoUploadFail clears it. setRoomDetail must come before startRecord and
 * any upload, because both read the room id.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;
import android.util.Log;

import com.velmezo.cn.liveroom.record.RecordCallback;
import com.velmezo.cn.liveroom.record.RecordItem;
import com.velmezo.cn.liveroom.record.RecordUploadCallback;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.Utils;
import com.zego.zegoavkit2.mediarecorder.ZegoMediaRecordChannelIndex;
import com.zego.zegoavkit2.mediarecorder.ZegoMediaRecordFormat;
import com.zego.zegoavkit2.mediarecorder.ZegoMediaRecordType;
import com.zego.zegoavkit2.mediarecorder.ZegoMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LivePlayRecordController {

    private ZegoMediaRecorder mMediaRecorder;

    private boolean mRecordingFlag = false;
    //文件路径
    private String mMediaSavePath;
    private String mFileName;
    private String mFileUrl;

    private int mOrder = 1;

    private Context mContext;

    private boolean mIsUploading = false;
    private boolean mNeedStartUpload = false;

    private LiveRoomDetail mRoomDetail;

    private ArrayList<RecordItem> mRecordItemList;
    private RecordItem mRecordItem;

    private int mDelaySeconds = 5;  //上传对延时时间，保证最后一个视频文件对完成

    public LivePlayRecordController(Context context) {
        mMediaRecorder = new ZegoMediaRecorder();
        mMediaRecorder.setZegoMediaRecordCallback(new RecordCallback(this));
        mContext = context;

        mRecordItemList = new ArrayList<>();
    }

    public void setRoomDetail(LiveRoomDetail detail){
        mRoomDetail = detail;
    }

    /**
     * Writes into the item of the current recording, so it needs an earlier startRecord; size and
     * duration go into the upload form.
     */
    public void updateRecordInfo(String url,long duration, long size){
        mFileUrl = url;
        mRecordItem.setFileDuration(duration);
        mRecordItem.setFileSize(size);
    }

    public void startRecord(int order){
        mOrder = order;

        // The recorder's result overwrites this below, so a failed start leaves the flag false and
        // stopRecord will neither stop nor queue the item.
        mRecordingFlag = true;

        // The name joins user id, room id, order and the time in milliseconds, such as 7_12_3_
        // followed by the time and .mp4, so recordings with the same order still get distinct
        // names.
        mFileName = GlobalStatus.mUserinfo.getUid()+"_"+mRoomDetail.getRoomid()+"_" + mOrder + "_" + Calendar.getInstance().getTimeInMillis()+ ".mp4";
        mMediaSavePath=  mContext.getExternalCacheDir().getPath() + "/" + mFileName;

        mRecordItem = new RecordItem();
        mRecordItem.setFileName(mFileName);
        mRecordItem.setFilePath(mMediaSavePath);
        mRecordItem.setOrder(mOrder);

        //开始录制
        mRecordingFlag = mMediaRecorder.startRecord(ZegoMediaRecordChannelIndex.MAIN, ZegoMediaRecordType.BOTH, mMediaSavePath, true, 3000, ZegoMediaRecordFormat.MP4,true);
    }

    public void stopRecord(){
        if(mRecordingFlag) {
            mRecordingFlag = false;
            mMediaRecorder.stopRecord(ZegoMediaRecordChannelIndex.MAIN);
            mNeedStartUpload = true;
            // From 5, stopRecord's own attempt brings the count to 4. The next four checkUpload
            // calls bring it to 0, and the fifth brings it to -1 and sends the file, if nothing is
            // in flight.
            mDelaySeconds = 5;
            mRecordItemList.add(mRecordItem);
            uploadRecordFile();
        }
    }

    public void checkUpload(){
        if(mNeedStartUpload){
            uploadRecordFile();
        }
    }

    private void uploadRecordFile(){
        if(mIsUploading){
            return;
        }
        if(mRecordItemList.size() < 1){
            mIsUploading = false;
            return;
        }

        RecordItem item = mRecordItemList.get(0);
        if(item == null){
            return;
        }
        // The countdown only advances once the recorded file exists at the cache path that
        // startRecord wrote to.
        String filepath = mContext.getExternalCacheDir().getPath() + "/" + item.getFileName();

        File fp = new File(filepath);
        if(!fp.exists()){
            return;
        }

        // One counter serves the whole queue. Once it is below zero, later items go out on their
        // next attempt without waiting, until stopRecord sets it back to 5.
        mDelaySeconds--;
        if(mDelaySeconds >= 0){
            return;
        }

        // Set before the asynchronous post, so repeated checkUpload calls cannot start a second
        // upload of the same head item.
        mIsUploading = true;

        Utils utils = Utils.getInstance();
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("action", "uploadrecord");
        reqMap.put("order", Integer.toString(item.getOrder()));
        String urlParam = utils.getQueryStr(reqMap);

        String url = utils.getApiCommonPart() + "meet" + utils.getApiCommonParams() + urlParam;

        Map<String, String> data = utils.getApiCommonParamsMap();
        data.put("roomid", Integer.toString(mRoomDetail.getRoomid()));
        data.put("order", Integer.toString(item.getOrder()));
        data.put("size", Long.toString(item.getFileSize()));
        data.put("duration", Long.toString(item.getFileDuration()));

        //录制文件上传
        NetController.getInstance().AsynPostFile(item.getFileName(), item.getFilePath(), url, data, new RecordUploadCallback());
    }

    /**
     * Removes queued items with this file name, clears the uploading flag, keeps the upload pending
     * while items are left and deletes the cached file.
     */
    public void onVideoUploadSucc(String filename){
        Log.i("xiangshuyan", "onVideoUploadSucc");
        for(int i = 0; i < mRecordItemList.size(); i++){
            RecordItem item = mRecordItemList.get(i);
            Log.i("xiangshuyan", "remove from list");
            if(item.getFileName().equals(filename)){
                Log.i("xiangshuyan", "remove from list finnally");
                mRecordItemList.remove(item);
            }
        }
        // The countdown is not reset here, so the next queued item goes out on the next
        // checkUpload call.
        mIsUploading = false;
        mNeedStartUpload = mRecordItemList.size() > 0;

        String filepath = mContext.getExternalCacheDir().getPath() + "/" + filename;
        Log.i("xiangshuyan", "path = "+filepath);
        File file =new File(filepath);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Drops the queue head whatever the filename and leaves its cached file on disk. The upload is
     * no longer pending, so checkUpload does nothing until the next stopRecord.
     */
    public void onVideoUploadFail(String filename){
        mIsUploading = false;
        mNeedStartUpload = false;
        if(mRecordItemList.size() > 0){
            mRecordItemList.remove(0);
        }
    }
}
