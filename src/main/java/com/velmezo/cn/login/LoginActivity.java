/*
 * Login screen offering SMS login by phone and WeChat login, plus links to rule pages. Typing a
 * number activates Next only for a valid 11-character entry; Next sends a sendmsg GET whose
 * callback posts an event that this activity answers by opening PhoneSmsActivity. WeChat login
 * goes through the WebChat singleton, registered in onCreate and released in onDestroy, and its
 * answer comes back as a sticky event carrying a Userinfo. Both paths end, on success, with
 * setResult(12) and finish, either directly or after a child activity (request 6 for phone
 * binding, 7 for SMS) reports back in onActivityResult.
 */
package com.velmezo.cn.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.velmezo.cn.R;
import com.velmezo.cn.login.phone.PhoneSmsActivity;
import com.velmezo.cn.login.webchat.MessageEventWebchat;
import com.velmezo.cn.login.webchat.WebChat;
import com.velmezo.cn.login.webchat.WebChatPhoneBindActivity;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.setting.RuleActivity;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLoginBack;
    private TextView mLoginUserAgreement;
    private EditText mLoginPagePhoneEdit;
    private TextView mLoginPagePhoneNext;
    private TextView mLoginPrivate;
    private TextView mLoginWeixin;
    private ImageView mLoginWeixinIcon;

    private WebChat mWebChat;

    /**
     * Last non-empty text of the phone field, written by PagePhoneWatcher and handed to
     * PhoneSmsActivity when the send-SMS success event arrives; clearing the field leaves it
     * unchanged.
     */
    private String mPhone = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        mLoginBack = findViewById(R.id.mLoginBack);
        mLoginUserAgreement = findViewById(R.id.mLoginUserAgreement);
        mLoginPagePhoneEdit = findViewById(R.id.mLoginPagePhoneEdit);
        mLoginPagePhoneNext = findViewById(R.id.mLoginPagePhoneNext);
        mLoginPrivate = findViewById(R.id.mLoginPrivate);
        mLoginWeixin = findViewById(R.id.mLoginWeixin);
        mLoginWeixinIcon = findViewById(R.id.mLoginWeixinIcon);

        mLoginBack.setOnClickListener(this);
        mLoginWeixin.setOnClickListener(this);
        mLoginWeixinIcon.setOnClickListener(this);
        mLoginPagePhoneNext.setOnClickListener(this);
        // Activated state, not enabled state, is the gate, so taps on an inactive Next still reach
        // onClick and are ignored there.
        mLoginPagePhoneNext.setActivated(false);

        mLoginPagePhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mLoginPagePhoneEdit.addTextChangedListener(new PagePhoneWatcher());
        mLoginUserAgreement.setOnClickListener(this);
        mLoginPrivate.setOnClickListener(this);

        mWebChat = WebChat.getInstance();
        // Paired with unRegistWx in onDestroy, so the WeChat registration lasts for the whole life
        // of this screen.
        mWebChat.registWx(this);

        YoumenController.getInstance().getYoumenObject().
                add("source", "default")
                .commit(this, "PageLogin");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLoginBack){
            finish();
        }
        else if (v.getId() == R.id.mLoginWeixin || v.getId() == R.id.mLoginWeixinIcon){
            WebChat.getInstance().startAuth();
        }
        else if (v.getId() == R.id.mLoginPagePhoneNext){
            if (v.isActivated()){
                // The query reads the field directly rather than mPhone; the two match whenever
                // Next is active, because each edit with non-empty text also updates mPhone.
                String path = Utils.getInstance().getApiCommonPart() + "mine" +
                        Utils.getInstance().getApiCommonParams();
                Map<String, String> map = new HashMap<>();
                map.put("phone", mLoginPagePhoneEdit.getText().toString());
                map.put("action", "sendmsg");
                String reqStr = Utils.getInstance().getQueryStr(map);
                Log.i("xiangshuyan", "path = " + path + reqStr);
                // The call is asynchronous and returns nothing here; its outcome arrives later as
                // an event handled in onMessageEvent.
                NetController.getInstance().AsynGet(path + reqStr, new CallbackLoginPageSendSms(this));
            }
        }
        else if (v.getId() == R.id.mLoginPrivate){
            // Both rule links open the same RuleActivity; only the pagetype extra, 1 here and 0
            // below, tells it which page to show.
            Intent intent=new Intent();
            intent.setClass(this, RuleActivity.class);
            intent.putExtra("pagetype", 1);
            startActivity(intent);
        }
        else if (v.getId() == R.id.mLoginUserAgreement){
            Intent intent=new Intent();
            intent.setClass(this, RuleActivity.class);
            intent.putExtra("pagetype", 0);
            startActivity(intent);
        }
    }


    /**
     * Main thread, because handlers show toasts and start activities. Events arrive only between
     * onStart and onStop, but the WeChat answer is sticky: one posted while stopped comes at onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEventWebchat event) {
        switch (event.mType){
            case "event_webchat_login_succ":
                // Removed at once so the same answer is not delivered again at the next onStart,
                // for example when returning from the bind screen.
                EventBus.getDefault().removeStickyEvent(event);
                Userinfo normalWeixinUser = (Userinfo)event.mObject;
                // A user counts as bound when the phone has exactly 11 characters; such a user is
                // logged in here without any further screen.
                if (normalWeixinUser.isPhoneBind()){
                    GlobalStatus.mUserinfo = normalWeixinUser;
                    GlobalStatus.mLoginStatus = true;
                    // Persists the profile through SharedController and sets login_flag, so it can
                    // be restored later with Userinfo.initBySharedPreference.
                    GlobalStatus.mUserinfo.store();
                    setResult(12);
                    finish();
                }
                else{
                    Intent intent=new Intent();
                    intent.setClass(this, WebChatPhoneBindActivity.class);
                    intent.putExtra("bind_phone", 1);
                    intent.putExtra("bind_uid", normalWeixinUser.getUid());
                    // Request code 6 is matched in onActivityResult, where only result 11 from the
                    // bind screen closes this one with result 12.
                    startActivityForResult(intent, 6);
                }
                break;
            // This event and the exceed event below come from CallbackLoginPageSendSms through
            // plain post, not postSticky, so they reach this method only while it is registered
            // between onStart and onStop.
            case "event_login_sendsms_succ":
                Intent intent=new Intent();
                intent.setClass(this, PhoneSmsActivity.class);
                intent.putExtra("phone", mPhone);
                startActivityForResult(intent, 7);
                break;
            case "event_login_sendsms_exceed":
                Toast.makeText(this, getString(R.string.login_phone_sms_exceed_num),
                        Toast.LENGTH_SHORT).show();
                // Closes the login screen after the server refuses more SMS requests, without
                // setting a result.
                finish();
        }
    }

    private void noticePhoneInvalid(){
        Toast.makeText(this, getString(R.string.login_phone_invalid), Toast.LENGTH_SHORT).show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 11 from the bind screen leaves the login screen open for another
        // try.
        if (requestCode == 6){
            if (resultCode == 11){  //直接返回登录成功
                setResult(12);
                finish();
            }
        }
        else if (requestCode == 7){
            if (resultCode == PhoneSmsActivity.RESULT_LOGIN_SUCC){
                setResult(12);
                finish();
            }
            else if (resultCode == PhoneSmsActivity.RESULT_VERIFY_EXCEED){
                YoumenController.getInstance().getYoumenMapErr().add("cuid", Utils.getInstance().getCuid())
                        .reportMapErr(this, "PhoneValExceed");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebChat.unRegistWx(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because of onStop unregistering, events posted while another activity covers this one
        // are not delivered here, save the sticky WeChat answer.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }



    public class PagePhoneWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit turns Next off; only a valid 11-digit number turns it back on.
            mLoginPagePhoneNext.setActivated(false);
            // An emptied field skips everything below, so Next stays off and mPhone keeps its
            // previous value.
            if (s.toString() != "" && s.length() > 0){
                mPhone = s.toString();
                // Only an exactly 11-character input is checked. An invalid one shows a toast on
                // every edit that keeps length 11.
                if (mPhone.length() == 11){
                    if (!Utils.getInstance().isPhoneValid(mPhone))
                        noticePhoneInvalid();
                    else{
                        // Example: a valid 11-digit entry activates Next; typing a twelfth digit
                        // runs the reset above, skips the length check, and leaves Next off.
                        mLoginPagePhoneNext.setActivated(true);
                    }
                }
            }
        }
    }

}
