package com.velmezo.cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velmezo.cn.login.webchat.WebChat;

/**
 * The activity WeChat calls back (its name and package are WeChat's convention). It hands the
 * intent to the SDK through WebChat; an auth answer (SendAuth.Resp) goes to WebChat.onResp, which
 * logs in with its code. It finishes as soon as the intent is handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat may call back into a process started anew for it (the old one killed while WeChat
        // was in front), where no login page has run registWx: setIntent then threw an NPE.
        WebChat.getInstance().registWx(this);
        WebChat.getInstance().setIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WebChat.getInstance().setIntent(intent, this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebChat.getInstance().unRegistWx(this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WebChat.getInstance().onResp(this, (SendAuth.Resp) resp);
        }
    }
}
