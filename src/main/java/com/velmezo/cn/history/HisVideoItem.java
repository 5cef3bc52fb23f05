/*
 * Holds one history entry: a user's uid, name and avatar URL, the video file URL, an image URL,
 * the speak order, a status code and a creation time, exposed through getters only. toString lists
 * every field except mIsSelected and is used when the received list is logged.
 */
package com.velmezo.cn.history;

public class HisVideoItem {
    /**
     * HisVideoAdapter formats this through getTimeStrBySecond, so it is read as seconds.
     */
    private int createTime;
    private String fileUrl;
    private String headimgurl;
    private String imgUrl;
    private String name;
    private int speakOrder;
    private int status;
    private int uid;
    private boolean mIsSelected;

    public int getCreateTime() {
        return createTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public int getSpeakOrder() {
        return speakOrder;
    }

    public int getStatus() {
        return status;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "HisVideoItem{" +
                "createTime=" + createTime +
                ", fileUrl='" + fileUrl + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", name='" + name + '\'' +
                ", speakOrder=" + speakOrder +
                ", status=" + status +
                ", uid=" + uid +
                '}';
    }
}
