/*
 * Plain holder that Gson fills from a messages entry's content and tpl fields; a missing tpl stays
 * 0.
 */
package com.velmezo.cn.setting;

public class RuleItem {
    private String content;
    private int tpl;

    public void setContent(String content){
        this.content = content;
    }

    public void setTpl(int tpl){
        this.tpl = tpl;
    }

    public String getContent(){
        return content;
    }

    public int getTpl(){
        return tpl;
    }
}
