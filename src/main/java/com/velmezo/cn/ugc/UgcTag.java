/*
 * Holds a tag's text, hint, tpl value and color; no setter or constructor sets the fields, so they
 * keep their defaults unless filled reflectively, as Gson does.
 */
package com.velmezo.cn.ugc;

public class UgcTag{
    private String tag;
    private String hint;// 提示
    private int tpl;
    private int tagColor;

    public String getHint() {
        return hint;
    }

    public String getTag() {
        return tag;
    }

    public int getTpl() {
        return tpl;
    }

    public int getTagColor() {
        return tagColor;
    }
}
