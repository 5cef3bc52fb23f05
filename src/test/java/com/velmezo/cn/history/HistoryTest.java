/*
 * Builds finished meets directly on the test server while acting as other phones, each with its
 * own uid and cuid. It then opens the history screen, either from home's finished list or directly
 * with a room id, and checks the speaker rows, their avatars and which recorded talks were played.
 * Playback is observed only through log lines under one tag, which played pairs with the player's
 * start callbacks. The get and post helpers both go through call, which asserts code 0, so any
 * setup step the server refuses fails the test at once.
 */
package com.velmezo.cn.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HistoryTest extends AppTestBase {
    /**
     * One client shared by every helper call.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Uploaded as each test user's avatar, so the speaker rows have an image to load.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYGD4DwABBAEAwS2OUAAAAABJRU5ErkJggg==");

    @Test
    public void finishedMeetFromHomeListsSpeakersAndPlaysTheirTalks() throws Exception {
        // two other phones hold a meet and record a talk each
        int host = user("his-a", "主持人甲"), reader = user("his-b", "读者乙");
        // Creating the meet returns its room id, which the later steps pass as roomid.
        int roomid = get(host, "launch", "action", "create", "max_user_num", "3", "theme", "往事", "note", "n",
                "stime", Long.toString(System.currentTimeMillis()), "bkid", "1", "bookname", "红楼梦",
                "bookauthor", "曹雪芹").get("id").getAsInt();
        get(reader, "home", "action", "discussmeet", "roomid", "" + roomid);
        get(host, "meet", "action", "meethandle", "roomid", "" + roomid, "operate", "0");
        // Each talk goes up with its own order number, 1 for the host and 2 for the reader.
        String first = talk(host, roomid, 1), second = talk(reader, roomid, 2);
        get(host, "meet", "action", "meethandle", "roomid", "" + roomid, "operate", "1");

        MainActivity main = startApp();
        click(main, R.id.mHomeHeaderHis);
        RecyclerView finished = main.findViewById(R.id.mHomeHisListView);
        waitFor(() -> finished.findViewById(R.id.mHomeHisItemLayout) != null);
        finished.findViewById(R.id.mHomeHisItemLayout).performClick();
        // next pulls the activity that home started from the tapped row, and the room id comes
        // through in its intent.
        HistoryActivity his = next(main, HistoryActivity.class);
        assertEquals(roomid, his.getIntent().getIntExtra("roomid", -1));

        RecyclerView speakers = his.findViewById(R.id.mHisUserList);
        // Position 0 is the header, so the two speakers sit at positions 1 and 2.
        waitFor(() -> speakers.findViewHolderForAdapterPosition(2) != null);
        assertEquals("主持人甲", name(speakers, 1));
        assertEquals("读者乙", name(speakers, 2));
        waitFor(() -> icon(speakers, 1).getDrawable() != null && icon(speakers, 2).getDrawable() != null);
        // The first talk starts without any click once the list has loaded.
        waitFor(() -> played().size() == 1);
        assertEquals(first, played().get(0));

        // Tapping the second speaker's icon starts that speaker's talk next.
        icon(speakers, 2).performClick();
        waitFor(() -> played().size() == 2);
        assertEquals(second, played().get(1));

        his.findViewById(R.id.mHisExit).performClick();
        assertTrue(his.isFinishing());
    }

    @Test
    public void meetWithoutRecordingsListsNobodyAndPlaysNothing() throws Exception {
        int host = user("his-c", "主持人丙");
        int roomid = get(host, "launch", "action", "create", "max_user_num", "3", "theme", "t", "note", "n",
                "stime", Long.toString(System.currentTimeMillis()), "bkid", "-1", "bookname", "b",
                "bookauthor", "a").get("id").getAsInt();
        get(host, "meet", "action", "meethandle", "roomid", "" + roomid, "operate", "0");
        get(host, "meet", "action", "meethandle", "roomid", "" + roomid, "operate", "1");
        startApp();
        HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("roomid", roomid)).setup().get();
        // The screen logs the number of talks it received; waiting for the zero count makes sure
        // loading has finished before the empty list is checked.
        waitFor(() -> ShadowLog.getLogsForTag("xiangshuyan").stream()
                .anyMatch(item -> item.msg.startsWith("onReceiveTalk size = 0")));
        assertEquals(2, ((RecyclerView) his.findViewById(R.id.mHisUserList)).getAdapter().getItemCount()); // header, footer
        assertTrue(played().isEmpty());
    }

    @Test
    public void failedLoadIsToldToTheUser() throws Exception {
        startApp();
        int port;
        // Binding port 0 and closing again leaves a port with nothing listening, so every request
        // fails to connect.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        com.velmezo.cn.util.Utils.API_BASE = "http://localhost:" + port + "/"; // no server there
        HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("roomid", 1)).setup().get();
        waitFor(() -> his.getString(R.string.net_err_retry).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The talks the player was started with, from HisUserAdapter's log, once the player reported the start. */
    private static List<String> played() {
        List<String> urls = new ArrayList<>();
        int started = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xiangshuyan")) {
            // 11 is the length of " fileUrl = ", so the substring is the url that follows it.
            if (item.msg.contains(" fileUrl = ")) urls.add(item.msg.substring(item.msg.indexOf(" fileUrl = ") + 11));
            if (item.msg.equals("IZegoMediaPlayerCallback onPlayStart")) started++;
        }
        // A logged url counts only once the player has reported a start. For example, with two
        // urls logged and one start reported, only the first url is returned.
        return urls.subList(0, Math.min(started, urls.size()));
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mHisUserName))
                .getText().toString();
    }

    private static ImageView icon(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mHisUserIcon);
    }

    /** A WeChat user with a name and an uploaded avatar; returns the uid. */
    private static int user(String code, String name) throws Exception {
        // The login itself is sent with uid 0; the answer gives the new user's uid.
        int uid = get(0, "mine", "action", "wxlogin", "code", code).get("uid").getAsInt();
        // The uploaded avatar's served url becomes the headimgurl of the profile update below.
        String icon = post(uid, "meet", "uploadfile", "usericon.png", PNG)
                .get("fileurl").getAsString();
        get(uid, "mine", "action", "updateprofile", "name", name, "headimgurl", icon, "sex", "1");
        return uid;
    }

    /** A talk uploaded as LivePlayRecordController sends it; returns its served url. */
    private static String talk(int uid, int roomid, int order) throws Exception {
        get(uid, "meet", "action", "meethandle", "roomid", "" + roomid, "operate", "8");
        // The file name is built from uid, room, order and the current milliseconds, so each
        // upload gets a distinct name.
        String file = uid + "_" + roomid + "_" + order + "_" + System.currentTimeMillis() + ".mp4";
        // The action text carries "&order=…", so the order also appears in the url's query string
        // as well as in the form.
        post(uid, "meet", "uploadrecord&order=" + order, file, new byte[]{0, 0, 0, 24}, "roomid", "" + roomid,
                "order", "" + order, "size", "4", "duration", "3");
        get(uid, "meet", "action", "meethandle", "roomid", "" + roomid, "operate", "9");
        // The url the server serves the uploaded file under, which played later compares against.
        return server.getBaseUrl() + "files/" + file;
    }

    private static JsonObject get(int uid, String segment, String... kv) throws Exception {
        // Every call carries uid, and cuid "phone-<uid>" so that each user acts as its own device.
        HttpUrl.Builder url = HttpUrl.parse(server.getBaseUrl() + segment).newBuilder()
                .addQueryParameter("uid", "" + uid).addQueryParameter("cuid", "phone-" + uid);
        // kv holds name, value pairs; an odd count would read past the end.
        for (int i = 0; i < kv.length; i += 2) url.addQueryParameter(kv[i], kv[i + 1]);
        return call(new Request.Builder().url(url.build()).build());
    }

    private static JsonObject post(int uid, String segment, String action, String fileName, byte[] data,
                                   String... form) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uid", "" + uid).addFormDataPart("cuid", "phone-" + uid);
        for (int i = 0; i < form.length; i += 2) body.addFormDataPart(form[i], form[i + 1]);
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), data));
        // uid and action go in the query string, while the form repeats uid next to the file part.
        String url = server.getBaseUrl() + segment + "?uid=" + uid + "&action=" + action;
        return call(new Request.Builder().url(url).post(body.build()).build());
    }

    private static JsonObject call(Request request) throws Exception {
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Every setup answer must carry code 0, or the test stops here.
            assertEquals(0, answer.get("code").getAsInt());
            return answer;
        }
    }
}
