/*
 * Room activity start and end times, filled by Gson from the report's detail object; the duration
 * is their difference.
 */
package com.velmezo.cn.liveroom.report;

public class RoomReportDetail {
    private long actEndTime;
    private long actStartTime;

    public long getActEndTime() {
        return actEndTime;
    }

    public long getActStartTime() {
        return actStartTime;
    }

    /**
     * Example: start 1000 and end 4600 give 3600; the long difference is narrowed to int.
     */
    public int getActDuration() {
        return (int)(actEndTime- actStartTime);
    }

    @Override
    public String toString() {
        return "RoomReportDetail{" +
                "actEndTime=" + actEndTime +
                ", actStartTime=" + actStartTime +
                ", actDuration="+ (int)(actEndTime- actStartTime) +
                '}';
    }
}
