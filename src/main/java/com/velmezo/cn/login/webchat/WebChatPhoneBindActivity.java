/*
 * Asks for a phone number to bind after WeChat login, reusing the phone-login layout. PhoneWatcher
 * checks each edit and activates Next only for a valid 11-digit number; tapping an active Next
 * asks the "mine" endpoint, with action sendmsg, to send an SMS. While the activity is started it
 * listens for MessageEventWebchat events: a send success opens PhoneSmsActivity with the phone and
 * bind uid, and exceeding the limit shows a toast and closes. PhoneSmsActivity's result code then
 * decides whether this screen finishes and what it returns to its caller.
 */
package com.velmezo.cn.login.webchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velmezo.cn.R;
import com.velmezo.cn.login.CallbackLoginPageSendSms;
import com.velmezo.cn.login.phone.PhoneSmsActivity;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebChatPhoneBindActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView mLoginPhoneNote;
    private EditText mLoginPhoneEdit;
    private TextView mLoginPhoneExtraNote;
    private TextView mLoginPhoneNext;
    private ImageView mLoginPhoneBack;
    /**
     * Set by PhoneWatcher on each non-empty edit and passed to PhoneSmsActivity as the phone
     * extra.
     */
    private String mPhone = "";
    /**
     * Taken from the bind_uid extra, 0 when absent, and passed through unchanged to
     * PhoneSmsActivity.
     */
    private int mLoginBindUid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mLoginBindUid = getIntent().getIntExtra("bind_uid",0);

        mLoginPhoneBack = findViewById(R.id.mLoginPhoneBack);
        mLoginPhoneEdit = findViewById(R.id.mLoginPhoneEdit);
        mLoginPhoneNext = findViewById(R.id.mLoginPhoneNext);
        mLoginPhoneNote = findViewById(R.id.mLoginPhoneNote);
        mLoginPhoneExtraNote = findViewById(R.id.mLoginPhoneExtraNote);

        // The two class constants are 2 and 3, so the OR is 3, which is the phone class.
        mLoginPhoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        mLoginPhoneEdit.addTextChangedListener(new PhoneWatcher());
        mLoginPhoneBack.setOnClickListener(this);
        mLoginPhoneNext.setOnClickListener(this);
        // The activated state serves as the enable flag: the view still gets clicks, but onClick
        // ignores them until PhoneWatcher activates it.
        mLoginPhoneNext.setActivated(false);
        mLoginPhoneNote.setText(getString(R.string.login_wx_bind_phone));
        mLoginPhoneExtraNote.setVisibility(View.INVISIBLE);

        // Reports a PageLoginWebchat page event with source set to default.
        YoumenController.getInstance().getYoumenObject()
                .add("source","default")
                .commit(this,"PageLoginWebchat");

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLoginPhoneNext) {
            if (v.isActivated()) {
                final String apiUrl = Utils.getInstance().getApiCommonPart() + "mine" + Utils.getInstance().getApiCommonParams();

                Map<String, String> mapForReq = new HashMap<>();
                // Next is active only when the text is a valid 11-digit number, because any edit
                // deactivates it first, so this text equals mPhone here.
                mapForReq.put("phone",mLoginPhoneEdit.getText().toString());
                mapForReq.put("action","sendmsg");
                String urlTemp = Utils.getInstance().getQueryStr(mapForReq);
                // The SMS reply is handled by CallbackLoginPageSendSms, which is given this
                // activity.
                NetController.getInstance().AsynGet(apiUrl + urlTemp,new CallbackLoginPageSendSms(this));
            }
        } else if (v.getId() == R.id.mLoginPhoneBack) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; any other result leaves this
        // screen open.
        if (resultCode == PhoneSmsActivity.RESULT_LOGIN_SUCC) {
            // Returns 11 to the caller to report that PhoneSmsActivity signalled login success.
            setResult(11);
            finish();
        } else if (resultCode == PhoneSmsActivity.RESULT_VERIFY_EXCEED) {
            finish();
        }
    }

    /**
     * MAIN thread mode runs the Toast and startActivity calls on the UI thread, whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventWebchat event) {
        String type = event.mType;
        switch (type) {
            case "event_login_sendsms_succ":
                Intent intent = new Intent();
                intent.setClass(this,PhoneSmsActivity.class);
                intent.putExtra("phone",mPhone);
                intent.putExtra("bind_uid",mLoginBindUid);
                intent.putExtra("bind_phone",1);
                // Request code 7; onActivityResult acts on the result code alone.
                startActivityForResult(intent,7);
                break;
            case "event_login_sendsms_exceed":
                Toast.makeText(this,getString(R.string.login_phone_sms_exceed_num),Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    private void noticePhoneInvalid() {
        Toast.makeText(this,getString(R.string.login_phone_invalid),Toast.LENGTH_SHORT).show();
    }
    public class PhoneWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit turns Next off; only a valid 11-digit number turns it back on.
            mLoginPhoneNext.setActivated(false);
            // An empty field returns early, so mPhone keeps its previous value.
            if (s == "" || s.length() <= 0) {
                return;
            }
            mPhone = s.toString();
            // Only a length of exactly 11 is checked.
            if (mPhone.length() == 11){
                // An invalid 11-digit entry shows the toast on each edit that leaves the text at
                // 11 digits.
                if (!Utils.getInstance().isPhoneValid(mPhone)) {
                    noticePhoneInvalid();
                } else {
                    mLoginPhoneNext.setActivated(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while this screen is
        // stopped, for example behind PhoneSmsActivity, do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
