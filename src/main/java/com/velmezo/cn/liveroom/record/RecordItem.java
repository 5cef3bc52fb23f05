/*
 * Mutable holder for one recorded file: its path, name, duration, size and an order number, each
 * read and written through plain getters and setters, with a toString for logging.
 */
package com.velmezo.cn.liveroom.record;

public class RecordItem  {
    /**
     * Text fields start empty and numeric ones at zero, so an item whose setters were never called
     * reads back without nulls.
     */
    private String mFilePath = "";
    private String mFileName = "";
    private long   mFileDuration = 0;
    private long      mFileSize = 0;
    /**
     * Only stored and returned here; nothing in this class sorts by it.
     */
    private int       mOrder = 0;

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileDuration() {
        return mFileDuration;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFileDuration(long fileDuration) {
        mFileDuration = fileDuration;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    @Override
    public String toString() {
        return "RecordItem{" +
                "mFilePath='" + mFilePath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mFileDuration=" + mFileDuration +
                ", mFileSize=" + mFileSize +
                ", mOrder=" + mOrder +
                '}';
    }
}
