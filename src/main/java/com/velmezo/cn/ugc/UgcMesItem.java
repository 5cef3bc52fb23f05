/*
 * Holds one post as filled from JSON by Gson, plus the local edits made after praise actions.
 * Praise state is stored as the int praiseFlag and exposed as a boolean, and addPraise and
 * delPraise move the count and the flag together. Pictures arrive as a JSON array string in pics
 * and are parsed into mPicArr the first time getPics runs, then served from that cache.
 */
package com.velmezo.cn.ugc;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class UgcMesItem {
    private String bookinfo;//	string	“读《精神科医生手记—何为平衡》（1/20）”
    private int commentNum;//	int	留言评论数量
    private int praiseFlag;//是否已经 点赞 ： 0: 未赞   1:已赞
    private int praiseNum;//int	留言被赞数量
    private String headimgurl;//	string	Ugc留言用户头像url
    private String name;//	string	Ugc留言用户昵称
    private int uid;//	uint	Ugc留言用户id
    private String tag;//	string	Ugc标签
    private int tagColor;//	int	标签 颜色: 0:1ED1C7 1:FD9F00
    private String content;//	string	Ugc留言内容
    private long stime;//留言发表时间
    private int tpl;//留言模板: 0：有书籍信息 1：无书籍信息
    private int id;//留言id
    private String pics;//	留言图片 []
    /**
     * Set before parsing starts, so a failed parse is never retried.
     */
    private boolean mIsPicConverted = false;

    private ArrayList<String> mPicArr = new ArrayList<>();

    public String getBookinfo() {
        return bookinfo;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public long getStime() {
        return stime;
    }

    public int getTagColor() {
        return tagColor;
    }

    public int getTpl() {
        return tpl;
    }

    /**
     * Only 1 counts as praised; any other value reads as not praised.
     */
    public boolean isPraised() {
        return praiseFlag == 1;
    }

    public void setPraiseFlag(boolean isPraised) {
        if (isPraised) {
            this.praiseFlag = 1;
        } else {
            this.praiseFlag = 0;
        }
    }

    /**
     * Same result as isPraised; the adapter stores this boolean as a view tag.
     */
    public boolean getPraiseFlag() {
        return praiseFlag == 1;
    }

    public int getId() {
        return id;
    }

    public void setBookinfo(String bookinfo) {
        this.bookinfo = bookinfo;
    }

    public void addCommentNum() {
        this.commentNum++;
    }

    /**
     * Repeated calls keep raising the count while the flag stays 1.
     */
    public void addPraise() {
        this.praiseNum++;
        setPraiseFlag(true);
    }

    /**
     * Decrements without a floor: a count of 0 becomes -1, which the adapter shows as an empty
     * label.
     */
    public void delPraise() {
        this.praiseNum--;
        setPraiseFlag(false);
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }

    public void setTpl(int tpl) {
        this.tpl = tpl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }
    /**
     * Sets only the user fields; counts, stime, tpl, id and pics keep their defaults of 0 or null.
     */
    public UgcMesItem(String name, int uid, String headimgurl) {
        this.name = name;
        this.uid = uid;
        this.headimgurl = headimgurl;
    }



    public UgcMesItem(String name, int uid, String headimgurl, String content) {
        this.name = name;
        this.uid = uid;
        this.headimgurl = headimgurl;
        this.content = content;
    }

    /**
     * Later calls return the same cached list, so changes to the returned list change what this
     * item reports.
     */
    public ArrayList<String> getPics() {
        String jPic;
        if (mIsPicConverted) {
            return mPicArr;
        } else {
            mIsPicConverted = true;
        }
        mPicArr = new ArrayList<>();
        // A null pics string yields an empty list.
        if (pics != null) {
            try {
                JsonArray array = JsonParser.parseString(pics).getAsJsonArray();
                for (JsonElement e : array) {
                    jPic = e.getAsString();
                    // Entries of one character or less are dropped; for example, the array
                    // ["a.jpg", "x"] yields only "a.jpg".
                    if (jPic != null && jPic.length() > 1) {
                        mPicArr.add(jPic);
                    }
                }
            } catch (Exception e) {
                Log.i("xiangshuyan", "UgcMesItem e = " + e.getMessage());
                return mPicArr;
            }
        }
        return mPicArr;
    }

    @Override
    public String toString() {
        return "UgcMesItem{" +
                "bookinfo='" + bookinfo + '\'' +
                ", commentNum=" + commentNum +
                ", praiseNum=" + praiseNum +
                ", headimgurl='" + headimgurl + '\'' +
                ", name='" + name + '\'' +
                ", uid=" + uid +
                ", tag='" + tag + '\'' +
                ", tagColor=" + tagColor +
                ", content='" + content + '\'' +
                ", stime=" + stime +
                ", tpl=" + tpl +
                ", id=" + id +
                ", pics='" + pics + '\'' +
                ", mIsPicConverted=" + mIsPicConverted +
                ", mPicArr=" + mPicArr +
                '}';
    }
}
