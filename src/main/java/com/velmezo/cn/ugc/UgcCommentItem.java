/*
 * Adds reply links to a UGC message: replyId, plus an optional quoted sub-reply with its own id
 * and text. clone builds a new item through the constructor and then copies every field, inherited
 * ones through their setters. isSubReply and getReplyCurrentIdContent derive display decisions and
 * a short quote from these fields.
 */
package com.velmezo.cn.ugc;

public class UgcCommentItem extends UgcMesItem {
    private long replyId;
    private long subReplyId;
    private String subReplyContent;

    public UgcCommentItem(String name, int uid, String headImg, long replyId) {
        super(name, uid, headImg);
        this.replyId = replyId;
    }

    @Override
    public UgcCommentItem clone() {
        UgcCommentItem newBean = new UgcCommentItem(getName(), getUid(), getHeadimgurl(), getReplyId());
        newBean.replyId = this.replyId;
        newBean.subReplyId = this.subReplyId;
        newBean.subReplyContent = this.subReplyContent;
        newBean.setContent(getContent());
        newBean.setStime(getStime());
        newBean.setId(getId());
        newBean.setPraiseNum(getPraiseNum());
        newBean.setPraiseFlag(isPraised());

        return newBean;
    }

    public long getReplyId() {
        return replyId;
    }

    public long getSubReplyId() {
        return subReplyId;
    }

    public String getSubReplyContent() {
        return subReplyContent;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setSubReplyId(long subReplyId) {
        this.subReplyId = subReplyId;
    }

    public void setSubReplyContent(String subReplyContent) {
        this.subReplyContent = subReplyContent;
    }

    /**
     * Keeps at most the first 10 characters of the content. Name "Ann" and content "Hello
     * wonderful" give "Ann:Hello wond". Content must be non-null.
     */
    public String getReplyCurrentIdContent() {
        String tmpContene = getContent();
        if (tmpContene.length() > 10) {
            tmpContene = tmpContene.substring(0, 10);
        }

        return getName() + ":" + tmpContene;
    }

    /**
     * True only with a positive subReplyId and sub-reply text of at least two characters.
     */
    public boolean isSubReply() {
        if ((subReplyId > 0) && (subReplyContent != null) && (subReplyContent.length() > 1)) {
            return true;
        }

        return false;
    }
}
