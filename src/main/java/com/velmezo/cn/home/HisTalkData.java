/*
 * Finished-talk row data: the shared talk fields plus video duration and number of speakers,
 * filled by Gson from the finished array of the update reply.
 */
package com.velmezo.cn.home;

public class HisTalkData extends HomeTalkBaseData {
    private long duration;
    private long speakUserNum;

    public long getDuration() {
        return duration;
    }

    public long getSpeakUserNum() {
        return speakUserNum;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeakUserNum(long speakUserNum) {
        this.speakUserNum = speakUserNum;
    }

    /**
     * Prints only the two fields declared here, not the inherited talk fields.
     */
    @Override
    public String toString() {
        return "HisTalkData{" +
                "duration=" + duration +
                ", speakUserNum=" + speakUserNum +
                '}';
    }
}
