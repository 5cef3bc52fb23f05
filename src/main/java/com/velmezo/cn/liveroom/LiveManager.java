/*
 * Keeps one process-wide holder for the ZegoLiveRoom instance and a flag for whether its setup has
 * finished; callers set both through init and setInitStatus.
 */
package com.velmezo.cn.liveroom;

import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * 功能描述：保存即构的ZegoLiveRoom类对象，保证实例的唯一性
 */

public class LiveManager {

  private static LiveManager mLiveManager;

  private ZegoLiveRoom mZegoLiveRoom;

  // 标识zego的初始化状态
  private boolean mZegoInitStatus = false;

  private LiveManager() {
  }

  public static LiveManager getInstance() {
    if (mLiveManager == null) {
      mLiveManager = new LiveManager();
    }
    return mLiveManager;
  }

  public void init(ZegoLiveRoom zegoLiveRoom) {
    mZegoLiveRoom = zegoLiveRoom;
  }

  /**
   * Returns null until init has been called.
   */
  public ZegoLiveRoom getZegoLiveRoom() {
    return mZegoLiveRoom;
  }


  public void setInitStatus(boolean status){
    mZegoInitStatus = status;
  }

  public boolean getInitStatus(){
    return mZegoInitStatus;
  }
}
