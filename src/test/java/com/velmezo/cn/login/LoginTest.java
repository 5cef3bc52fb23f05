/*
 * Robolectric tests that drive the login flows from the Mine page against the test base's server:
 * SMS login, wrong codes and the per-phone send limit, WeChat login with phone binding, a WeChat
 * callback with no WebChat instance, and the agreement and privacy pages. Robolectric does not
 * pass results between activities that the test builds separately. Each test therefore takes the
 * intent a page started, builds that page itself, and feeds its result code back with
 * receiveResult. The request codes used are 5, 6 and 7, and the result codes are 8, 10, 11 and 12.
 * Login state is read from GlobalStatus and SharedController.
 */
package com.velmezo.cn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velmezo.cn.login.phone.PhoneSmsActivity;
import com.velmezo.cn.login.webchat.WebChat;
import com.velmezo.cn.login.webchat.WebChatPhoneBindActivity;
import com.velmezo.cn.setting.RuleActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class LoginTest extends AppTestBase {

    /**
     * Set by openLogin. Tests later hand the login result back to this activity.
     */
    private MainActivity main;
    /**
     * The login request taken from main. Its intent is reused to build fresh login pages, and to
     * return result 12 to main.
     */
    private ShadowActivity.IntentForResult loginReq;

    /** The app started on the Mine page and its login button tapped: the login page (request 5). */
    private ActivityController<LoginActivity> openLogin() throws Exception {
        main = startApp();
        // Switches to the Mine tab. The login button only exists once that page is built, hence
        // the wait.
        click(main, R.id.mHmMineLayout);
        waitFor(() -> main.findViewById(R.id.mMineLogin) != null);
        click(main, R.id.mMineLogin);
        // getNextStartedActivityForResult removes the request, so later lookups on main see only
        // newer starts.
        loginReq = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, loginReq.requestCode);
        // setup() takes the page through create, start and resume, so its views can be clicked at
        // once.
        return Robolectric.buildActivity(LoginActivity.class, loginReq.intent).setup();
    }

    /** WeChat's part: it calls the app's WXEntryActivity back with the user's auth code. */
    private static void wechatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // An errCode of 0 is the SDK's success code, so onResp treats the code as a granted
        // authorisation.
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
    }

    private static ShadowActivity.IntentForResult waitStarted(Activity from) throws Exception {
        // Peeking waits without consuming. The get below then removes the request, so a second
        // call waits for a new start.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    @Test
    public void smsLoginFromMineLogsInAndShowsUser() throws Exception {
        LoginActivity login = openLogin().get();
        EditText phone = login.findViewById(R.id.mLoginPagePhoneEdit);
        View next = login.findViewById(R.id.mLoginPagePhoneNext);
        phone.setText("12800138000"); // 11 digits, but not a mobile number
        // An 11-digit number that is not a mobile number keeps Next off and shows the
        // invalid-number toast.
        assertFalse(next.isActivated());
        assertEquals(login.getString(R.string.login_phone_invalid), ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        assertTrue(next.isActivated());
        phone.setText("1380013800"); // edited again: off until valid
        assertFalse(next.isActivated());
        phone.setText("13800138000");
        click(login, R.id.mLoginPagePhoneNext);
        ShadowActivity.IntentForResult smsReq = waitStarted(login);
        // The SMS page is started for result with request 7.
        assertEquals(7, smsReq.requestCode);
        PhoneSmsActivity sms = Robolectric.buildActivity(PhoneSmsActivity.class, smsReq.intent).setup().get();

        ((EditText) sms.findViewById(R.id.mPhoneSmsCodeEdit)).setText(server.lastSmsCode("13800138000"));
        click(sms, R.id.mPhoneSmsSubmit);
        waitFor(sms::isFinishing);
        // Result 8 marks a successful SMS login. The user is stored globally, and its uid is saved
        // under "wx_uid".
        assertEquals(8, shadowOf(sms).getResultCode());
        assertTrue(GlobalStatus.mLoginStatus);
        assertEquals("13800138000", GlobalStatus.mUserinfo.getPhone());
        assertEquals(GlobalStatus.mUserinfo.getUid(), SharedController.getInstance().getInt("wx_uid"));

        // The login page turns the SMS page's 8 into its own result 12 and closes.
        shadowOf(login).receiveResult(smsReq.intent, 8, null);
        assertEquals(12, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // Given 12, the Mine page shows the user's name and hides its login button.
        shadowOf(main).receiveResult(loginReq.intent, 12, null);
        assertEquals(GlobalStatus.mUserinfo.getName(), ((TextView) main.findViewById(R.id.mMineUserName)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mMineLogin).getVisibility());
    }

    @Test
    public void smsCodeWrongIsRefusedTriesAndSendsAreLimited() throws Exception {
        ActivityController<LoginActivity> loginCtl = openLogin();
        LoginActivity login = loginCtl.get();
        ((EditText) login.findViewById(R.id.mLoginPagePhoneEdit)).setText("13700137000");
        click(login, R.id.mLoginPagePhoneNext);
        ShadowActivity.IntentForResult smsReq = waitStarted(login);
        PhoneSmsActivity sms = Robolectric.buildActivity(PhoneSmsActivity.class, smsReq.intent).setup().get();
        EditText code = sms.findViewById(R.id.mPhoneSmsCodeEdit);
        String right = server.lastSmsCode("13700137000");
        // Picks a code that surely differs from the right one: 111111 if the right code is 000000,
        // otherwise 000000.
        String wrong = right.equals("000000") ? "111111" : "000000";
        // Each of three wrong tries clears the field, shows the wrong-code toast and keeps the
        // page open.
        for (int i = 0; i < 3; i++) {
            code.setText(wrong);
            click(sms, R.id.mPhoneSmsSubmit);
            waitFor(() -> code.length() == 0);
            assertEquals(sms.getString(R.string.own_phone_sms_code_wrong), ShadowToast.getTextOfLatestToast());
            assertFalse(sms.isFinishing());
        }
        code.setText(right); // too late: the tries are used up
        click(sms, R.id.mPhoneSmsSubmit);
        waitFor(sms::isFinishing);
        // Result 10 reports failure. Nobody is logged in, and the login page closes on it.
        assertEquals(10, shadowOf(sms).getResultCode());
        assertFalse(GlobalStatus.mLoginStatus);
        shadowOf(login).receiveResult(smsReq.intent, 10, null);
        assertTrue(login.isFinishing());
        // Tears the first login page down before a second one is built from the same intent.
        loginCtl.pause().stop().destroy();

        // sends are limited per phone: once used up, the login page shows the note and closes
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, loginReq.intent).setup().get();
        ((EditText) again.findViewById(R.id.mLoginPagePhoneEdit)).setText("13700137000");
        // Each click either starts another SMS page or closes the login page. The assertion fails
        // the test if the page is still open when a seventh click would be needed.
        for (int sent = 1; !again.isFinishing(); sent++) {
            assertTrue(sent <= 6);
            click(again, R.id.mLoginPagePhoneNext);
            // The getNext call inside the wait removes each started SMS request, so the next round
            // waits for a fresh one.
            waitFor(() -> again.isFinishing() || shadowOf(again).getNextStartedActivityForResult() != null);
        }
        assertEquals(again.getString(R.string.login_phone_sms_exceed_num), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatLoginBindsPhoneForNewUserThenLogsInDirectly() throws Exception {
        ActivityController<LoginActivity> loginCtl = openLogin();
        LoginActivity login = loginCtl.get();
        click(login, R.id.mLoginWeixin); // WeChat is not installed here: the SDK answers false
        loginCtl.pause().stop(); // WeChat in front: the answer comes before the login page is back
        wechatAnswers("wx-code-1");
        // Lets the WeChat answer be handled while the login page is still stopped.
        settle(500);
        // Only after resuming does the page start the bind page: request 6, with bind_phone 1 and
        // the WeChat uid in bind_uid.
        loginCtl.restart().resume();
        ShadowActivity.IntentForResult bindReq = waitStarted(login);
        assertEquals(6, bindReq.requestCode);
        assertEquals(1, bindReq.intent.getIntExtra("bind_phone", 0));
        // Kept to check that the user logged in at the end is this WeChat uid.
        int wxUid = bindReq.intent.getIntExtra("bind_uid", 0);
        assertFalse(GlobalStatus.mLoginStatus);
        loginCtl.pause().stop(); // covered by the bind page

        WebChatPhoneBindActivity bind = Robolectric.buildActivity(WebChatPhoneBindActivity.class, bindReq.intent).setup().get();
        EditText bindPhone = bind.findViewById(R.id.mLoginPhoneEdit);
        bindPhone.setText("13900139000");
        // Shortening the number after a valid entry turns Next off again.
        bindPhone.setText("1390013900");
        assertFalse(bind.findViewById(R.id.mLoginPhoneNext).isActivated());
        bindPhone.setText("13900139000");
        click(bind, R.id.mLoginPhoneNext);
        ShadowActivity.IntentForResult smsReq = waitStarted(bind);
        assertEquals(null, shadowOf(login).peekNextStartedActivityForResult()); // one SMS page only
        PhoneSmsActivity sms = Robolectric.buildActivity(PhoneSmsActivity.class, smsReq.intent).setup().get();
        ((EditText) sms.findViewById(R.id.mPhoneSmsCodeEdit)).setText(server.lastSmsCode("13900139000"));
        click(sms, R.id.mPhoneSmsSubmit);
        waitFor(sms::isFinishing);
        assertEquals(8, shadowOf(sms).getResultCode());
        // The results pass up the chain: the bind page turns SMS 8 into 11, then the login page
        // turns 11 into 12.
        shadowOf(bind).receiveResult(smsReq.intent, 8, null);
        assertEquals(11, shadowOf(bind).getResultCode());
        shadowOf(login).receiveResult(bindReq.intent, 11, null);
        assertEquals(12, shadowOf(login).getResultCode());
        assertEquals(wxUid, GlobalStatus.mUserinfo.getUid());
        assertEquals("13900139000", GlobalStatus.mUserinfo.getPhone());
        shadowOf(main).receiveResult(loginReq.intent, 12, null);
        assertEquals(GlobalStatus.mUserinfo.getName(), ((TextView) main.findViewById(R.id.mMineUserName)).getText().toString());

        // the same WeChat user again: the phone is bound now, so the login page logs in at once
        GlobalStatus.getInstance().unLogin();
        // A fresh login page from the same request intent. With the phone now bound, the same
        // WeChat code logs in with 12 and starts no bind page.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, loginReq.intent).setup().get();
        wechatAnswers("wx-code-1");
        waitFor(again::isFinishing);
        assertEquals(12, shadowOf(again).getResultCode());
        assertTrue(GlobalStatus.mLoginStatus);
        assertEquals(wxUid, GlobalStatus.mUserinfo.getUid());
    }

    @Test
    public void wechatCallbackIntoFreshProcessDoesNotCrash() throws Exception {
        // Clears the static mWebChat by reflection, so the entry activity starts with no WebChat
        // instance at all.
        Field single = WebChat.class.getDeclaredField("mWebChat");
        single.setAccessible(true);
        single.set(null, null); // as in a process started anew for WeChat's callback
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // Instead of failing, the entry activity just finishes.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void agreementAndPrivacyListServerRowsByTpl() throws Exception {
        LoginActivity login = openLogin().get();
        // Type 0 opens the user agreement, and type 1 the privacy policy.
        for (int type = 0; type <= 1; type++) {
            click(login, type == 0 ? R.id.mLoginUserAgreement : R.id.mLoginPrivate);
            RuleActivity rule = held(RuleActivity.class, shadowOf(login).getNextStartedActivity(), // rows before onStart
                    r -> ((RecyclerView) r.findViewById(R.id.mRuleListView)).getAdapter().getItemCount() > 3).get();
            // The page title tells which document was opened.
            assertEquals(rule.getString(type == 0 ? R.string.setting_user : R.string.setting_private),
                    ((TextView) rule.findViewById(R.id.mSettingTitle)).getText().toString());
            RecyclerView list = rule.findViewById(R.id.mRuleListView);
            // Gives the list time to lay out, so that findViewHolderForAdapterPosition returns
            // holders instead of null.
            settle(100);
            // rows: title (tpl 1), time (tpl 2), then body (tpl 0); the wrapper's header is row 0
            assertRow(list, 1, R.id.mRuleTitle, type == 0 ? "用户协议" : "隐私政策");
            assertRow(list, 2, R.id.mRuleTime, "更新日期：2024年1月1日");
            // Row 3 is the first body row (tpl 0), whose content view is shown.
            assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.mRuleContent).getVisibility());
        }
    }

    /**
     * Checks that a row shows only the view for its tpl, with the other two GONE, and that the
     * shown view holds the expected text.
     */
    private static void assertRow(RecyclerView list, int pos, int shownId, String text) {
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        for (int id : new int[]{R.id.mRuleTitle, R.id.mRuleTime, R.id.mRuleContent})
            assertEquals(id == shownId ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
        assertEquals(text, ((TextView) row.findViewById(shownId)).getText().toString());
    }
}
