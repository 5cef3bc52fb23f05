/*
 * Runs the SMS-code page. onCreate reads the extras and wires the views. onClick builds a mine URL
 * and hands it to NetController with one of the two static callbacks. Those callbacks post
 * MessageEventPhoneSms events, which onMessageEvent handles on the main thread. The callbacks
 * never touch views themselves, and their results reach the page only while it is registered
 * between onStart and onStop. The submit button's activated flag is the shared state: CodeWatcher,
 * onClick and the failure branch of onMessageEvent each set it.
 */
package com.velmezo.cn.login.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmezo.cn.R;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes the SMS code sent to the "phone" extra and verifies it with the server (mine,
 * action=phonelogin, phone and code; with "bind_phone" 1 also "bind_uid", binding the phone to
 * that WeChat user). The server answers the user: it becomes GlobalStatus's logged-in user, is
 * stored, and the page returns result 8. A wrong code (22) is refused; too many wrong codes (23)
 * return result 10. The code can be sent again (sendmsg; 21 = too many SMS).
 */
public class PhoneSmsActivity extends BaseActivity implements View.OnClickListener {
    public final static int RESULT_LOGIN_SUCC = 8;
    public final static int RESULT_VERIFY_EXCEED = 10;
    /**
     * These API codes come in as onBusinessFail's response. 22 and 23 are checked in
     * onMessageEvent's failure branch; 21 is checked in CallbackResendSms.
     */
    private final static int CODE_WRONG = 22;
    private final static int CODE_VERIFY_EXCEED = 23;
    public final static int CODE_SMS_EXCEED = 21;

    private ImageView mPhoneSmsBack;
    private TextView mPhoneSmsNote;
    private EditText mPhoneSmsCodeEdit;
    private TextView mPhoneSmsSubmit;
    private TextView mPhoneSmsResend;

    /**
     * Null when the starter gave no "phone" extra. Utils.encode then sends it as an empty value.
     */
    private String mPhone = "";
    /**
     * Sent as bind_uid only in bind mode. Bind mode needs the bind_phone extra to be exactly 1;
     * any other value, or none, logs in without binding.
     */
    private int mBindUid = 0;
    private boolean mBindMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sms);

        mPhone = getIntent().getStringExtra("phone");
        mBindUid = getIntent().getIntExtra("bind_uid", 0);
        mBindMode = getIntent().getIntExtra("bind_phone", 0) == 1;

        mPhoneSmsBack = findViewById(R.id.mPhoneSmsBack);
        mPhoneSmsNote = findViewById(R.id.mPhoneSmsNote);
        mPhoneSmsCodeEdit = findViewById(R.id.mPhoneSmsCodeEdit);
        mPhoneSmsSubmit = findViewById(R.id.mPhoneSmsSubmit);
        mPhoneSmsResend = findViewById(R.id.mPhoneSmsResend);

        mPhoneSmsNote.setText(getString(R.string.own_phone_sms_note, mPhone));
        mPhoneSmsBack.setOnClickListener(this);
        mPhoneSmsSubmit.setOnClickListener(this);
        mPhoneSmsResend.setOnClickListener(this);
        // Submit is active only while a code is typed and no verification is pending.
        mPhoneSmsSubmit.setActivated(false);
        mPhoneSmsCodeEdit.addTextChangedListener(new CodeWatcher());

        // Page-view report for PagePhoneSms, tagged with the source "bind" or "default" according
        // to the mode.
        YoumenController.getInstance().getYoumenObject()
                .addSource(mBindMode ? "bind" : "default")
                .commit(this, "PagePhoneSms");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mPhoneSmsBack) {
            finish();
        } else if (v.getId() == R.id.mPhoneSmsSubmit) {
            // The flag guards against a second send. It is cleared before the request goes out.
            // After that, only typing or a failure other than 22 and 23 sets it again.
            if (v.isActivated()) {
                v.setActivated(false);
                Map<String, String> map = new HashMap<>();
                map.put("phone", mPhone);
                // The code is sent as typed: untrimmed and with no length check.
                map.put("code", mPhoneSmsCodeEdit.getText().toString());
                map.put("action", "phonelogin");
                if (mBindMode) {
                    map.put("bind_uid", Integer.toString(mBindUid));
                }
                NetController.getInstance().AsynGet(getMineUrl(map), new CallbackVerifySms(this));
            }
        } else if (v.getId() == R.id.mPhoneSmsResend) {
            // Resend has no guard, so each tap sends another sendmsg request. A network failure
            // here is only reported, with no toast.
            Map<String, String> map = new HashMap<>();
            map.put("phone", mPhone);
            map.put("action", "sendmsg");
            NetController.getInstance().AsynGet(getMineUrl(map), new CallbackResendSms(this));
        }
    }

    /**
     * Gives the base address, then "mine", then "?uid=…&cuid=…&version=…&os=android", then
     * "&phone=…&action=…", with every value URL-encoded. The page's own keys come from a HashMap,
     * so their order varies, which a query string allows.
     */
    private String getMineUrl(Map<String, String> map) {
        Utils utils = Utils.getInstance();
        return utils.getApiCommonPart() + "mine" + utils.getApiCommonParams() + utils.getQueryStr(map);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventPhoneSms event) {
        // Event types not listed match no case and are ignored.
        switch (event.mType) {
            case "event_phonesms_login_succ":
                // mObject is the Userinfo parsed by CallbackVerifySms. Setting
                // GlobalStatus.mUserinfo makes later API URLs carry its uid through
                // Utils.getApiCommonParamsMap.
                Userinfo userinfo = (Userinfo) event.mObject;
                GlobalStatus.mUserinfo = userinfo;
                GlobalStatus.mLoginStatus = true;
                userinfo.store();
                setResult(RESULT_LOGIN_SUCC);
                finish();
                break;
            case "event_phonesms_login_fail":
                // mObject is either the API code from onBusinessFail or -1 from onHttpFail. -1
                // matches neither 22 nor 23, so it ends in the retry toast and re-enables submit.
                int code = (Integer) event.mObject;
                if (code == CODE_VERIFY_EXCEED) {
                    setResult(RESULT_VERIFY_EXCEED);
                    finish();
                    return;
                }
                if (code == CODE_WRONG) {
                    Toast.makeText(this, R.string.own_phone_sms_code_wrong, Toast.LENGTH_SHORT).show();
                    // Clearing the field fires CodeWatcher with empty text. That keeps submit
                    // inactive until a new code is typed.
                    mPhoneSmsCodeEdit.setText("");
                } else {
                    Toast.makeText(this, R.string.net_err_retry, Toast.LENGTH_SHORT).show();
                    mPhoneSmsSubmit.setActivated(true);
                }
                break;
            case "event_phonesms_resend_succ":
                Toast.makeText(this, R.string.own_phone_sms_resend_succ, Toast.LENGTH_SHORT).show();
                break;
            case "event_phonesms_resend_exceed":
                Toast.makeText(this, R.string.login_phone_sms_exceed_num, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. An answer posted while the page is stopped has no
        // subscriber here and is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    class CodeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked, so any non-empty text enables submit.
            mPhoneSmsSubmit.setActivated(s.length() > 0);
        }
    }

    /**
     * This page's events: the user on success, the API code (-1 for a network error) on failure.
     */
    public static class MessageEventPhoneSms extends MessageEvent {
        public MessageEventPhoneSms(String type, Object obj) {
            super(type, obj);
        }
    }

    /**
     * The verify answer is the user as top-level Userinfo fields.
     */
    static class CallbackVerifySms extends BaseCallback {
        CallbackVerifySms(Context context) {
            super(context);
        }

        @Override
        public void onHttpSucc(String result) throws Exception {
            // The whole body is read as one Userinfo. Gson throws on a body that is not valid
            // JSON, and that exception leaves this method.
            Userinfo userinfo = new Gson().fromJson(result, Userinfo.class);
            EventBus.getDefault().post(new MessageEventPhoneSms("event_phonesms_login_succ", userinfo));
        }

        @Override
        public void onHttpFail(int response, Exception e) {
            YoumenController.getInstance().reportErr(mContext, e);
            EventBus.getDefault().post(new MessageEventPhoneSms("event_phonesms_login_fail", -1));
        }

        @Override
        public void onBusinessFail(int response, String result, Exception e) {
            YoumenController.getInstance().reportErr(mContext, e);
            // The API code is the payload, so onMessageEvent can tell 22, 23 and other codes
            // apart.
            EventBus.getDefault().post(new MessageEventPhoneSms("event_phonesms_login_fail", response));
        }
    }

    static class CallbackResendSms extends BaseCallback {
        CallbackResendSms(Context context) {
            super(context);
        }

        @Override
        public void onHttpSucc(String result) throws Exception {
            // The payload 0 is not read; the handler only shows a toast.
            EventBus.getDefault().post(new MessageEventPhoneSms("event_phonesms_resend_succ", 0));
        }

        @Override
        public void onHttpFail(int response, Exception e) {
            YoumenController.getInstance().reportErr(mContext, e);
        }

        @Override
        public void onBusinessFail(int response, String result, Exception e) {
            YoumenController.getInstance().reportErr(mContext, e);
            // Any other business code is only reported; the user sees nothing.
            if (response == CODE_SMS_EXCEED) {
                EventBus.getDefault().post(new MessageEventPhoneSms("event_phonesms_resend_exceed", response));
            }
        }
    }
}
