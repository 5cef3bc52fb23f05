/*
 * Holds a user's profile (source, uid, name, head image URL, phone, sex) plus errcode and errmsg,
 * and saves or restores it through SharedController. Two separate key sets exist: store and
 * initBySharedPreference use the main wx_ keys and also set login_flag, while storeTempUserInfo
 * and initByTempUser use a temp set. errcode and errmsg are never persisted, so a restored object
 * holds 0 and "" for them. isPhoneBind is the test LoginActivity uses to choose between logging in
 * directly and opening the phone binding screen.
 */
package com.velmezo.cn.login;

import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;

public class Userinfo {
    private String source = "";
    /**
     * uid and sex have no initializer, so they are 0 until set.
     */
    private int uid;
    private String name = "";
    private String headimgurl = "";
    private String phone = "";
    private int errcode = 0;
    private String errmsg = "";
    private int sex;



    /**
     * The constructor leaves sex at 0 and errcode and errmsg at their defaults; sex must be set
     * through setSex.
     */
    public Userinfo(String name, String headimgurl, String source, int uid, String phone){
        this.name = name;
        this.headimgurl = headimgurl;
        this.source = source;
        this.uid = uid;
        this.phone = phone;
    }

    public String getSource(){
        return this.source;
    }

    public int getUid(){
        return this.uid;
    }

    /**
     * Decimal form of the uid, for example 42 becomes "42".
     */
    public String getUidStr(){
        return Integer.toString(this.uid);
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setSource(String source){
        this.source = source;
    }

    public void setUid(int uid){
        this.uid = uid;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Only the length is checked, not the characters: any non-null 11-character phone counts as
     * bound, while null or the "" from initByTempUser gives false.
     */
    public boolean isPhoneBind(){
        if (this.phone != null && this.phone.length() == 11)
            return true;
        return false;
    }

    @Override
    public String toString() {
        // sex is left out of this text.
        return "Userinfo{" +
                "source='" + source + '\'' +
                ", uid=" + uid +
                ", name='" + name + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", phone='" + phone + '\'' +
                ", errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }

    /**
     * Writes six fields plus login_flag set to true, then returns true unconditionally without
     * checking the storage calls.
     */
    public boolean store(){
        SharedController.getInstance().storeString("wx_nick_name", this.name);
        SharedController.getInstance().storeString("wx_head_img_url", this.headimgurl);
        SharedController.getInstance().storeString("wx_source", this.source);
        SharedController.getInstance().storeString("wx_phone", this.phone);
        SharedController.getInstance().storeInt("wx_uid", this.uid);
        SharedController.getInstance().storeInt("wx_sex", this.sex);
        SharedController.getInstance().storeBoolean("login_flag", true);
        return true;
    }

    /**
     * Reads back the same keys that store writes; login_flag is not read, and sex goes through the
     * setter because the constructor does not take it.
     */
    public static Userinfo initBySharedPreference(){
        SharedController controller = SharedController.getInstance();
        String user_name = controller.getString("wx_nick_name");
        String head_img_url = controller.getString("wx_head_img_url");
        int uid = controller.getInt("wx_uid");
        String source = controller.getString("wx_source");
        String phone = controller.getString("wx_phone");
        int sex = controller.getInt("wx_sex");
        Userinfo userinfo = new Userinfo(user_name, head_img_url, source, uid, phone);
        userinfo.setSex(sex);
        return userinfo;
    }

    /**
     * Saves only uid and name from this object; the source is fixed to "update" and the image to
     * Utils.DEFAULT_USER_ICON_URL whatever headimgurl holds, and phone and sex are not saved.
     */
    public void storeTempUserInfo(){
        SharedController.getInstance().storeInt("wx_temp_uid", this.uid);
        SharedController.getInstance().storeString("wx_temp_name", this.name);
        SharedController.getInstance().storeString("wx_temp_source", "update");
        SharedController.getInstance().storeString("wx_tmp_head_img_url", Utils.DEFAULT_USER_ICON_URL);
    }

    /**
     * The phone is always "", so the returned user is never phone-bound, and sex stays 0.
     */
    public static Userinfo initByTempUser(){
        SharedController controller = SharedController.getInstance();
        String name = controller.getString("wx_temp_name");
        int uid = controller.getInt("wx_temp_uid");
        String source = controller.getString("wx_temp_source");
        String img = controller.getString("wx_tmp_head_img_url");
        Userinfo userinfo = new Userinfo(name, img, source, uid, "");
        return userinfo;
    }

}
