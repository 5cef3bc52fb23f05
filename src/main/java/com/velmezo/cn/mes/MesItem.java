/*
 * Plain data holder for one message entry: sender name, avatar image URL, user id, content,
 * display status, a time value and two integer codes, each with a setter and a getter. Nothing is
 * checked or derived; every setter stores its value as given, and fields never set keep the Java
 * defaults (null, 0).
 */
package com.velmezo.cn.mes;

public class MesItem
{
    private int id;
    private String content;
    private String headimgurl;
    private long uid;
    private String name;
    private int showStatus;
    private long stime;
    private int tid;
    private int tpl;

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setHeadimgurl(String headimgurl)
    {
        this.headimgurl = headimgurl;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setShowStatus(int showStatus)
    {
        this.showStatus = showStatus;
    }

    public void setStime(long stime)
    {
        this.stime = stime;
    }

    public void setTid(int tid)
    {
        this.tid = tid;
    }

    public void setTpl(int tpl)
    {
        this.tpl = tpl;
    }

    public int getId()
    {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getContent()
    {
        return content;
    }
    public String getHeadimgurl()
    {
        return headimgurl;
    }

    public long getUid()
    {
        return uid;
    }

    public String getName()
    {
        return name;
    }

    public int getShowStatus()
    {
        return showStatus;
    }

    public long getStime()
    {
        return stime;
    }

    public int getTid()
    {
        return tid;
    }

    public int getTpl()
    {
        return tpl;
    }

    /**
     * The id field is left out of this text, so two items that differ only by id print the same.
     */
    @Override
    public String toString()
    {
        return "MesItem{" +
                "content='" + content + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", uid=" + uid +
                ", name='" + name + '\'' +
                ", showStatus=" + showStatus +
                ", stime=" + stime +
                ", tid=" + tid +
                ", tpl=" + tpl +
                '}';
    }
}
