/*
 * Adds the live-room state of one discussion participant to the user record: the speaking flag,
 * the lianmai request and its code, praise, tread and stop-say counts, and the speaking time left.
 * The discussion adapter reads these to draw a row.
 */
package com.velmezo.cn.liveroom;

import com.velmezo.cn.login.Userinfo;

public class LivePlayDiscussUserItem extends Userinfo {
    private boolean mSpeakingFlag = false;
    private boolean mLianmaiFlag =  false;
    private int mLianmaiRequestCode = 0;
    private int mPraiseNum = 0;
    private int mTreadNum = 0;
    private int mPraiseStopSayNum = 0;

    private int mSpeakTimeLeft = 0;

    public LivePlayDiscussUserItem(String name, String headimg, String source, int uuid, String phonenum) {
        super(name, headimg, source, uuid, phonenum);
    }
    public LivePlayDiscussUserItem(Userinfo item){
        super(item.getName(), item.getHeadimgurl(), item.getSource(), item.getUid(), item.getPhone());
    }
    public boolean getUserSpeakingFlag(){
        return mSpeakingFlag;
    }
    /**
     * Ending speech also zeroes the three counts, so the next speaking turn starts from zero;
     * turning speech on leaves them as they are.
     */
    public void setUserSpeakingFlag(boolean flag){
        mSpeakingFlag = flag;
        if(!flag){
            clearTreadPraise();
        }
    }
    public boolean isNeed(int uuid){
        return uuid == getUid();
    }
    public void setLianmaiFlag(boolean flag){
        mLianmaiFlag = flag;
    }
    /**
     * Storing a request code also sets the flag; clearLianmaiData undoes both and puts the code
     * back to 0.
     */
    public void setLianmaiData(int requestcode){
        setLianmaiFlag(true);
        mLianmaiRequestCode = requestcode;
    }
    public void clearLianmaiData(){
        mLianmaiFlag = false;
        mLianmaiRequestCode = 0;
    }
    public boolean getLianmaiFlag(){
        return mLianmaiFlag;
    }
    public int getRequestCode(){
        return  mLianmaiRequestCode;
    }
    public void addTreadNum(){
        mTreadNum++;
    }
    public void addPraiseStopSayNum(){
        mPraiseStopSayNum++;
    }
    public void addPraiseNum(){
        mPraiseNum++;
    }
    public void clearTreadPraise(){
        mTreadNum = 0;
        mPraiseNum = 0;
        mPraiseStopSayNum = 0;
    }
    public int getTreadNum(){ return mTreadNum;}
    public int getPraiseNum(){ return mPraiseNum;}
    public int getPraiseStopSayNum(){return mPraiseStopSayNum;}

    public void setSpeakTimeLeft(int second){
        mSpeakTimeLeft = second;
    }
    /**
     * Above 60 it gives whole minutes with a single quote, so 125 gives 2' and the remainder is
     * dropped. Exactly 0 gives an empty string. Any other value, 60 included, gives seconds with a
     * double quote, so 45 gives 45".
     */
    public String getSpeakTimeLeft(){
        if(mSpeakTimeLeft > 60){
            int minutes = mSpeakTimeLeft/60;

            return  ""+minutes+"\'";
        }else if(mSpeakTimeLeft == 0){
            return "";
        }else {
            return (""+mSpeakTimeLeft+"\"");
        }
    }

    @Override
    public String toString() {
        return "LivePlayDiscussUserItem{" +
                "mSpeakingFlag=" + mSpeakingFlag +
                ", mLianmaiFlag=" + mLianmaiFlag +
                ", mLianmaiRequestCode=" + mLianmaiRequestCode +
                ", mPraiseNum=" + mPraiseNum +
                ", mTreadNum=" + mTreadNum + ", mPraiseStopSayNum = "+mPraiseStopSayNum + "  userInfo = "+super.toString()+
                '}';
    }
}
