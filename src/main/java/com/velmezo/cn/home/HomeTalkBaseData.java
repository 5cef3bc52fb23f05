/*
 * Holds one room as returned by the server: roomid, status, maxUserNum and userNum, start time
 * stime, theme, book image, name, id and author, a note, type, uid and a maximum duration.
 * HotMeetCallback fills lists of it with Gson, which sets fields by name, so these field names
 * must match the JSON keys. HomeDelegate uses roomid to find rooms and stime to order and page
 * them.
 */
package com.velmezo.cn.home;

/**
 * No equals or hashCode is defined, so list removal and comparisons go by identity.
 */
public class HomeTalkBaseData {
    private int roomid, status, maxUserNum, userNum, type, uid;
    private long stime;
    private String theme, bookImg, bookName, bookId, bookAuthor, note;
    /**
     * Kept when the JSON omits it, because Gson runs the implicit no-argument constructor before
     * setting the fields present; HomeDelegate sends it as max_duration.
     */
    private int maxDuration = 3600;

    public int getRoomid(){
        return roomid;
    }
    public String getTheme(){
        return theme;
    }
    public String getBookImg(){
        return bookImg;
    }
    public String getBookName(){
        return bookName;
    }
    public String getBookId(){
        return bookId;
    }
    public String getNote(){
        return note;
    }

    public int getMaxUserNum(){
        return maxUserNum;
    }
    public int getUserNum(){
        return userNum;
    }
    public long getStime(){
        return stime;
    }
    public void setStime(long stime){
        this.stime = stime;
    }
    public void setTheme(String theme){
        this.theme = theme;
    }
    public void setBookName(String bookName){
        this.bookName = bookName;
    }

    public int getMaxDuration(){
        return maxDuration;
    }

    public int getStatus(){
        return status;
    }
    public void setStatus(int status){
        this.status = status;
    }

    public String getBookAuthor(){
        return bookAuthor;
    }

    public int getType(){
        return type;
    }

    public int getUid(){
        return uid;
    }
    public void setUid(int uid){
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "HomeTalkBaseData{" +
                "roomid=" + roomid +
                ", theme='" + theme + '\'' +
                ", bookImg='" + bookImg + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookAuthor='" + bookAuthor + '\'' +
                ", note='" + note + '\'' +
                ", maxUserNum=" + maxUserNum +
                ", userNum=" + userNum +
                ", stime=" + stime +
                ", maxDuration=" + maxDuration +
                ", type=" + type +
                ", uid=" + uid +
                ", status=" + status +
                '}';
    }
}
