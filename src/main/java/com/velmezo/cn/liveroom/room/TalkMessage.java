/*
 * Holds one chat row: a type from the four MES_ constants, the author name, the text, and a uid
 * that the adapter uses as the row's stop-say tag.
 */
package com.velmezo.cn.liveroom.room;

public class TalkMessage {

    public static final int MES_SYSTEM = 0;
    public static final int MES_AUTHOR = 1;
    public static final int MES_AUDIENCE = 2;
    public static final int MES_LISTENER = 3;

    /**
     * Stays 0 when the three-argument constructor is used, as it is for every system notice built
     * by RoomTalkController.
     */
    public int mUid = 0;
    public int mMesType;
    public String mMesAuthor;
    public String mMesContent;

    public TalkMessage(int type, String author, String content){
        mMesType = type;
        mMesAuthor = author;
        mMesContent = content;
    }

    public TalkMessage(int type, String author, String content, int uid){
        mMesType = type;
        mMesAuthor = author;
        mMesContent = content;
        mUid = uid;
    }
}
