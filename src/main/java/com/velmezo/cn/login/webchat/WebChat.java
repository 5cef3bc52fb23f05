/*
 * Wraps the WeChat OpenSDK for login and web-page sharing, shared through one lazily created
 * instance. registWx must run first: it creates the IWXAPI handle that share, startAuth and
 * setIntent use, and it registers a receiver that re-registers the app whenever the refresh
 * broadcast arrives. startAuth sends an authorization request, and onResp takes the SendAuth
 * response, trading its code with the server's "mine" endpoint under action wxlogin. LoginCallback
 * parses the reply into the instance's mUserinfo field and then either posts a sticky success
 * event or reports the error code through YoumenController.
 */
package com.velmezo.cn.login.webchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.setting.LoginInterface;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class WebChat {

    /**
     * Used both to create the API handle and on every registration, including re-registration from
     * the receiver.
     */
    private final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI mWxApi;
    /**
     * Sent as the state of each authorization request from startAuth.
     */
    private final String STATE = "xiangshushuostate";
    /**
     * Created once with the single instance, so registWx and unRegistWx register and unregister
     * the same receiver object.
     */
    private WxStartReceiver mWxStartReceiver = new WxStartReceiver();
    private static WebChat mWebChat = null;
    /**
     * Overwritten by each login reply that parses, even one with a nonzero errcode.
     */
    private Userinfo mUserinfo;
    private LoginInterface mLoginInterface;

    /**
     * Reads mWxApi, which is already set because the receiver is registered only inside registWx,
     * after the handle is created.
     */
    class WxStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 将该app注册到微信
            mWxApi.registerApp(APP_ID);
        }
        
    }
    
    /**
     * The first call creates the instance and later calls return it, so every activity shares one
     * API handle and one receiver.
     */
    public static WebChat getInstance() {
        if (mWebChat == null) {
            mWebChat = new WebChat();
        }
        return mWebChat;
    }  
    
    private WebChat() {
    }

    /**
     * Creates the handle with signature checking on (the third argument), registers the app, then
     * listens on this activity for the refresh action; pass the same activity to unRegistWx.
     */
    public void registWx(Activity activity) {
        mWxApi = WXAPIFactory.createWXAPI(activity,APP_ID,true);
        mWxApi.registerApp(APP_ID);

        IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        activity.registerReceiver(mWxStartReceiver, filter);
    }

    /**
     * Android throws IllegalArgumentException if the receiver was never registered on this
     * activity, so call it only after registWx with the same activity.
     */
    public void unRegistWx(Activity activity) {
        if (mWxStartReceiver != null) {
            activity.unregisterReceiver(mWxStartReceiver);
        }
    }

    /**
     * Builds a web-page message from the title, description, link and optional thumbnail, then
     * sends it to the scene given by wxScene.
     */
    public void share(String title,String desc,Bitmap bitmap,String websiteUrl,int wxScene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = websiteUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
        wxMediaMessage.title = title;
        wxMediaMessage.description = desc;

        // The thumbnail is JPEG at quality 100; with a null bitmap thumbData stays unset and the
        // message goes without a thumbnail.
        ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
            wxMediaMessage.thumbData = thumbStream.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "moments";
        req.message = wxMediaMessage;
        // WXSceneSession  WXSceneTimeline
        req.scene = wxScene;

        // Reads the uid of the globally stored user, so GlobalStatus.mUserinfo must be set before
        // sharing.
        req.userOpenId = Integer.toString(GlobalStatus.mUserinfo.getUid());

        mWxApi.sendReq(req);
    }

    public void startAuth(){
        // 授权。scope就这么些，不能乱填
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = STATE;
        mWxApi.sendReq(req);
    }
    
    /**
     * Hands an intent delivered by the SDK to the given handler, which receives the request or
     * response callbacks.
     */
    public void setIntent(Intent intent, IWXAPIEventHandler eventHander){
        mWxApi.handleIntent(intent, eventHander);
    }

    public void onResp(final Context context,SendAuth.Resp resp) {

        Log.i("appdebug","WebChat.onResp code " + resp.errCode + " str = " + resp.errStr);

        // Any nonzero errCode, for example a user refusal, is reported as WxAuthRet with the cuid,
        // and no server request is made.
        if (resp.errCode != 0) {
            YoumenController.getInstance().getYoumenMapErr()
                    .add("errCode",resp.errCode)
                    .add("cuid",Utils.getInstance().getCuid())
                    .reportMapErr(context,"WxAuthRet");
        } else {
            // The URL is the common API part, then "mine", then the common parameters, then the
            // query built from code and action=wxlogin.
            String apiUrl = Utils.getInstance().getApiCommonPart() + "mine" + Utils.getInstance().getApiCommonParams();

            Map<String, String> mapForReq = new HashMap<>();
            mapForReq.put("code",resp.code);
            mapForReq.put("action","wxlogin");
            String urlTemp = Utils.getInstance().getQueryStr(mapForReq);
            apiUrl += urlTemp;

            // The reply is handled by a LoginCallback that keeps the context for error reports.
            NetController.getInstance().AsynGet(apiUrl,new LoginCallback(context));
        }
    }

    /**
     * Parses the server reply as a Userinfo. errcode 0 posts event_webchat_login_succ with that
     * user, sticky, so the login page gets it when back in front; any other code is only reported.
     */
    class LoginCallback implements Callback {
        private Context mContext;
        public LoginCallback(Context context) {
            mContext = context;
        }
        @Override
        public void onFailure(Call call, IOException e) {
            // Network errors and replies that do not parse as a user both end up here and are
            // reported with the exception.
            YoumenController.getInstance().reportErr(mContext,e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
        	ResponseBody body = response.body();
            Gson mGson = new Gson();
            // OkHttp lets a body be read only once, so the text is kept in res for parsing.
            String res = body.string();
            
            mUserinfo = Utils.getInstance().fromJsonOrNull(mGson, res, Userinfo.class);
            // A reply that is not a user (an error page, an empty body) counts as a failure.
            if (mUserinfo == null) {
                onFailure(call, new IOException("wxlogin answered " + response.code()));
                return;
            }

            if (mUserinfo.getErrcode() == 0) {
            	EventBus.getDefault().postSticky(new MessageEventWebchat("event_webchat_login_succ",mUserinfo,0));
            } else {
                YoumenController.getInstance().getYoumenMapErr()
                        .add("errCode",mUserinfo.getErrcode())
                        .add("cuid",Utils.getInstance().getCuid())
                        .reportMapErr(mContext,"WxLoginErr");
            }
        }

    }
}
