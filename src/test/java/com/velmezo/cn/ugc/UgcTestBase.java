package com.velmezo.cn.ugc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import apiserver.ApiServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** For the posts, comments and messages tests: other phones, login, list gestures. */
public abstract class UgcTestBase extends AppTestBase {
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /** An empty server for each test: its counts and ids rest on what it set up. */
    @Before
    public void freshServer() {
        server.stop();
        server = ApiServer.start(0);
        Utils.API_BASE = server.getBaseUrl();
    }

    /** Stops the activities a test opened, so none stays registered on EventBus. */
    @After
    public void closeOpened() {
        for (ActivityController<?> c : mOpened) {
            c.pause().stop().destroy();
        }
    }

    /** The activity `from` started last, built and shown. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(c);
        return c.get();
    }

    protected <T extends Activity> T show(Class<T> type, Intent intent, Predicate<T> ready) throws Exception {
        ActivityController<T> c = held(type, intent, ready);
        mOpened.add(c);
        return c.get();
    }

    /** A call of another phone (by device id): form fields (key, value, ...), files as "pictures". */
    protected static JsonObject phone(String cuid, String segment, String action, Map<String, byte[]> files,
                                      String... form) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("cuid", cuid).addFormDataPart("action", action);
        for (int i = 0; i < form.length; i += 2) {
            body.addFormDataPart(form[i], form[i + 1]);
        }
        if (files != null) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                body.addFormDataPart("pictures", f.getKey(),
                        RequestBody.create(MediaType.parse("image/png"), f.getValue()));
            }
        }
        Request request = new Request.Builder().url(server.getBaseUrl() + segment).post(body.build()).build();
        String answer = new OkHttpClient().newCall(request).execute().body().string();
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    /** Another phone's post: a book post (tpl 0) or, with files, a picture post (tpl 1). */
    protected static int post(String cuid, String content, Map<String, byte[]> pics) throws Exception {
        return phone(cuid, "ugc", "create", pics, "content", content, "replyid", "0",
                "tag", pics == null ? "书评" : "闲聊", "tagcolor", pics == null ? "1" : "0",
                "tpl", pics == null ? "0" : "1", "info", pics == null ? "A-《B》" : "").get("id").getAsInt();
    }

    /** Logs this phone in by SMS; the user stored as PhoneSmsActivity does. */
    protected static Userinfo login(String phoneNumber) throws Exception {
        String cuid = Utils.getInstance().getCuid();
        phone(cuid, "mine", "sendmsg", null, "phone", phoneNumber);
        JsonObject user = phone(cuid, "mine", "phonelogin", null, "phone", phoneNumber,
                "code", server.lastSmsCode(phoneNumber));
        Userinfo userinfo = new Gson().fromJson(user, Userinfo.class);
        GlobalStatus.mUserinfo = userinfo;
        GlobalStatus.mLoginStatus = true;
        userinfo.store();
        return userinfo;
    }

    /** The app's main screen on the given bottom-bar tab, logged in when phoneNumber is given. */
    protected MainActivity startOnTab(int tabId, String phoneNumber) throws Exception {
        MainActivity main = startApp();
        if (phoneNumber != null) {
            login(phoneNumber);
        }
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The row at index (after the list's header row), or null while not laid out. */
    protected static View row(XRecyclerView list, int index) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 1);
        return holder == null ? null : holder.itemView;
    }

    /** Rows, without the header and footer. */
    protected static int rows(XRecyclerView list) {
        return list.getAdapter().getItemCount() - 2;
    }

    /** A finger scrolling to the last rows, which asks for more. */
    protected static void scrollToEnd(XRecyclerView list) {
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pulling the list down from its top. */
    protected static void pullDown(XRecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + pull, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
