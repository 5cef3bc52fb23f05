/*
 * Runs LiveRoomActivity under Robolectric against the API server, with each other participant
 * played by a separate ZegoLiveRoom instance logged into the same room. Every callback such an
 * instance receives is recorded as a short string. Each test creates users and a meet over HTTP
 * and logs a uid in. It then builds the activity, destroys the activity's own timer, and advances
 * the room clock by posting countdown events on EventBus and idling the main looper. Assertions
 * read the chat and discusser lists by binding their adapters directly. The phones list, the room
 * controller and the static Utils.API_BASE are shared state; tests that change API_BASE set it
 * back to the server's URL.
 */
package com.velmezo.cn.liveroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.R;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoResponseCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * The live room as one client (LiveRoomActivity); the other people are phones: more instances of
 * the Zego stand-in, sending what the app's own code sends. The room clock is ticked by hand.
 */
public class LiveRoomTest extends AppTestBase {
    /**
     * Each Phone adds itself here in its constructor, so that leave can log every one out after
     * the test.
     */
    private final List<Phone> phones = new ArrayList<>();
    /**
     * Stays null until enter builds the activity; leave tears it down through pause, stop and
     * destroy.
     */
    private ActivityController<LiveRoomActivity> room;

    @After
    public void leave() {
        // The phones leave the room before the activity is destroyed.
        for (Phone p : phones) p.z.logoutRoom();
        // The null check covers tests that never open the room, such as the command round trip.
        if (room != null) room.pause().stop().destroy();
    }

    @Test
    public void aListenerEnteringALiveMeetHearsTheAuthorAndCountsDownFromItsStart() throws Exception {
        int author = user("a1"), disc = user("d1"), me = user("l1");
        // A start of -1000 ms puts the meet's start one second in the past, so the meet is already
        // inside its start window.
        int id = meet(author, -1000, disc);
        // The author's meethandle call with operate 0, made here as the author's own phone would
        // make it before the client enters.
        api(author, "meet", "action", "meethandle", "roomid", "" + id, "operate", "0");
        // The third argument is the loginRoom role: these tests pass 1 for the author and 2 for
        // everyone else.
        Phone a = new Phone(author, id, 1);
        // Publishing before the client logs in means the author's stream already exists when the
        // client enters.
        a.z.startPublishing("stream_" + author, "false", 0, "video=off");
        api(me, "home", "action", "visitmeet", "roomid", "" + id);
        new Phone(disc, id, 2);

        LiveRoomActivity r = enter(me, id);
        waitFor(() -> chat(r).contains(name(author) + "开始发言，每人每次发言时长2分钟"));
        // told at login of the people already there
        assertEquals(name(author), text(r, R.id.mLiveRoomAuthorName));
        // The 6 is the max_user_num that meet always sends.
        assertEquals("2/6", text(r, R.id.mLiveTalkUserNum));
        assertEquals("欢迎您参加《书》主题为《读书》的讨论，讨论要求为：畅所欲言。请大家友好交流，文明发言。", chat(r).get(0));
        assertEquals("读书", text(r, R.id.mLiveBookNameTheme));
        // The author's phone got an onUserUpdate with updateFlag 1 for this client's uid when the
        // client joined.
        assertTrue(a.heard.contains("user 1 " + me));
        // a listener: no praise, tread or stop-say while the author speaks
        assertEquals(View.GONE, r.findViewById(R.id.mLiveFuncPraise).getVisibility());
        tick(2);
        // The countdown runs from the meet's start, which was one second before and is followed by
        // two ticks. The pattern therefore accepts any value in the 50s, leaving room for
        // wall-clock time spent in the test.
        assertTrue(text(r, R.id.mLiveMeetCountDownNote), text(r, R.id.mLiveMeetCountDownNote).matches("5\\d:\\d\\d"));
    }

    @Test
    public void aNetworkFailureShowsTheRetryLayoutAndItsButtonReloads() throws Exception {
        int author = user("a2"), me = user("d2");
        // The meet starts an hour from now, so no start-window logic fires while the retry path is
        // checked.
        LiveRoomActivity r = enterWhileTheServerIsDown(me, meet(author, 3600000, me));
        assertEquals(View.VISIBLE, r.findViewById(R.id.mRefreshLayout).getVisibility());
        assertTrue(chat(r).isEmpty());

        // The retry button runs the room load again, now against the reachable server.
        click(r, R.id.mMainNetRefresh);
        waitFor(() -> !chat(r).isEmpty());
        assertEquals(View.INVISIBLE, r.findViewById(R.id.mRefreshLayout).getVisibility());
        assertEquals("读书", text(r, R.id.mLiveBookNameTheme));
    }

    @Test
    public void beforeTheStartTheClockTellsTheTimeAndRefreshesTheDiscussersAtTheGap() throws Exception {
        int author = user("a3"), me = user("d3"), late = user("d3b");
        // the room is built first, so that the meet's times are near the clock when it reads them
        LiveRoomActivity r = enterWhileTheServerIsDown(me, meet(author, 3600000) + 1);
        // A start 608 s ahead leaves about 8 s of wall-clock time before the 600 s gap is reached.
        meet(author, 600000 + 8000, me);
        click(r, R.id.mMainNetRefresh);
        waitFor(() -> !chat(r).isEmpty());
        tick(1);
        // The 0 to 8 seconds in the pattern cover the time spent between creating the meet and
        // this tick.
        assertTrue(last(r), last(r).matches("讨论10分[0-8]秒后开始"));
        // a discusser who signs up after this client entered is taken for a listener at first
        api(late, "home", "action", "discussmeet", "roomid", "" + r.getRoomDetail().getRoomid());
        new Phone(late, r.getRoomDetail().getRoomid(), 2);
        assertTrue(chat(r).contains(name(late) + "进来啦～"));
        assertFalse(discussers(r).contains(name(late)));
        // the list is asked for again when the start is meetSonIngGap (600 s) away
        long end = System.currentTimeMillis() + 15000;
        // The gap is a wall-clock distance to the start, so the loop sleeps between ticks. It
        // gives up after 15 s, which is well beyond the roughly 8 s margin.
        while (!discussers(r).contains(name(late)) && System.currentTimeMillis() < end) {
            tick(1);
            Thread.sleep(100);
            // Lets the answer of the re-requested discusser list be delivered before the next
            // check.
            idle();
        }
        assertTrue(discussers(r).contains(name(late)));
    }

    @Test
    public void pastTheStartWindowAnUnstartedMeetIsCancelled() throws Exception {
        int author = user("a4"), me = user("l4");
        LiveRoomActivity r = enterWhileTheServerIsDown(me, meet(author, 3600000) + 1);
        // The start lies 592 s in the past. Only seconds of the window remain, and the single
        // digit in the next pattern depends on that.
        int id = meet(author, -600000 + 8000);
        api(me, "home", "action", "visitmeet", "roomid", "" + id);
        click(r, R.id.mMainNetRefresh);
        waitFor(() -> !chat(r).isEmpty());
        tick(1);
        assertTrue(last(r), last(r).matches("等待房主开始讨论，若房主\\d秒内不开始，本讨论将自动取消"));
        long end = System.currentTimeMillis() + 15000;
        String cancelled = "由于房主在规定时间内没有开始讨论，本讨论自动取消，请您参与其它讨论";
        // As in the gap test, the cancellation waits on wall-clock time, so ticks are spaced with
        // sleeps and bounded to 15 s.
        while (!chat(r).contains(cancelled) && System.currentTimeMillis() < end) {
            tick(1);
            Thread.sleep(100);
        }
        assertTrue(chat(r).contains(cancelled));
        // Once the meet is cancelled, the say input is hidden.
        assertEquals(View.INVISIBLE, r.findViewById(R.id.mLiveSayInput).getVisibility());
    }

    @Test
    public void theAuthorStartsInTheWindowAndSpeaksFirst() throws Exception {
        int me = user("a5"), disc = user("d5"), listener = user("l5");
        int id = meet(me, -1000, disc);
        api(listener, "home", "action", "visitmeet", "roomid", "" + id);
        LiveRoomActivity r = enter(me, id);
        Phone d = new Phone(disc, id, 2), l = new Phone(listener, id, 2);
        tick(1);
        // Shows the time the author has left to start before other discussers may apply to take
        // over the room.
        assertTrue(last(r), last(r).matches("若您4分\\d+秒内不开始讨论，其他讨论者可以申请成为房主"));
        assertTrue(r.findViewById(R.id.mLiveStartMeet).isActivated());

        click(r, R.id.mLiveStartMeet);
        assertTrue(chat(r).contains("讨论开始," + name(me) + "开始发言，每人每次发言时长2分钟"));
        assertTrue(d.heard.contains("cmd 1:"));
        // In these tests, 2001 is the stream-update type seen when a stream appears, and 2002 the
        // one seen when it goes away.
        assertTrue(d.heard.contains("stream 2001 stream_" + me));
        assertTrue(l.heard.contains("stream 2001 stream_" + me));
        assertFalse(l.heard.contains("cmd 1:"));
        tick(1);
        // The first tick after the start sends command 3 with a talk length of 120 seconds.
        assertTrue(d.heard.contains("cmd 3:120"));
        // A full 60-minute count minus that one tick.
        assertEquals("59:59", text(r, R.id.mLiveMeetCountDownNote));
        assertEquals("2'", text(r, R.id.mLivePlayAuthorSpeakingTime));
        // Waits until the server's room report holds the entry that the start produced for the
        // author.
        waitFor(() -> api(me, "meet", "action", "roomreport", "roomid", "" + id).toString()
                .contains("{\"uid\":" + me + ",\"action\":8,\"num\":1}"));
        // The history detail's status turns 1 once the server has recorded the start.
        waitFor(() -> api(me, "home", "action", "hisdetail", "roomid", "" + id)
                .getAsJsonObject("detail").get("status").getAsInt() == 1);
    }

    @Test
    public void theTalkGoesFromTheAuthorToADiscusserWhoAskedAndBack() throws Exception {
        int me = user("a6"), disc = user("d6"), other = user("d6b"), listener = user("l6");
        int id = meet(me, -1000, disc, other);
        api(listener, "home", "action", "visitmeet", "roomid", "" + id);
        LiveRoomActivity r = enter(me, id);
        Phone d = new Phone(disc, id, 2), o = new Phone(other, id, 2), l = new Phone(listener, id, 2);
        tick(1);
        click(r, R.id.mLiveStartMeet);
        // The first tick after the click sent 3:120, so 110 of these 111 ticks count down the talk
        // and leave 120 - 110 = 10 seconds.
        tick(111);
        assertEquals("10\"", text(r, R.id.mLivePlayAuthorSpeakingTime));
        assertEquals("当前发言将在10秒后结束", last(r));
        // Ten more ticks bring the talk to zero and end it.
        tick(10);
        // the author's talk is over: its stream stops and the discussers may raise a hand
        assertEquals(name(me) + "结束发言", last(r));
        assertTrue(d.heard.contains("stream 2002 stream_" + me));
        assertTrue(d.heard.contains("cmd 4:"));
        assertEquals(View.VISIBLE, r.findViewById(R.id.mLivePlayAuthorChooseSpeak).getVisibility());

        // The callback object records the client's reply as onResponse with its error code.
        d.z.requestJoinLive(d.callback());
        idle();
        View row = row(r, disc);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mLivePlaySpeakChooseLayout).getVisibility());
        // The author accepts the request from the discusser's row, and the client answers the join
        // request with code 0.
        row.findViewById(R.id.mLivePlayDiscussChooseSpeak).performClick();
        idle();
        assertTrue(d.heard.contains("onResponse 0"));
        // the discusser's phone does what connectToAuthor does
        d.z.startPublishing("stream_lianmai_" + disc, "audienceJoinLive", 0, "video=off");
        // The discusser tells the author and the other discusser that its 120-second talk has
        // started.
        d.command("3:120", me, other);
        idle();
        assertTrue(chat(r).contains(name(disc) + "开始发言，每人每次发言时长2分钟"));
        assertEquals(View.VISIBLE, row(r, disc).findViewById(R.id.mLiveRoomSpeakLayout).getVisibility());
        assertTrue(l.heard.contains("stream 2001 stream_lianmai_" + disc));
        // while someone speaks, another request is not offered to the author
        o.z.requestJoinLive(o.callback());
        idle();
        // The other discusser's request gets no choose layout while a talk is running.
        assertEquals(View.INVISIBLE, row(r, other).findViewById(R.id.mLivePlaySpeakChooseLayout).getVisibility());

        // the speaker ends the own talk (command 8), then the author speaks again
        d.command("8:", me, other);
        d.z.stopPublishing();
        // The tick lets the client handle the end of the stream and of the talk.
        tick(1);
        assertTrue(chat(r).contains(name(disc) + "结束发言"));
        assertTrue(l.heard.contains("stream 2002 stream_lianmai_" + disc));
        assertEquals(View.VISIBLE, r.findViewById(R.id.mLivePlayAuthorChooseSpeak).getVisibility());
        click(r, R.id.mLivePlayAuthorChooseSpeak);
        // Each count is two: once for the author's first talk and once for the talk started by the
        // click above.
        assertEquals(2, count(d.heard, "stream 2001 stream_" + me));
        assertEquals(2, count(d.heard, "cmd 3:120"));
    }

    @Test
    public void aDiscussersTalkRunningOutEndsOnlyThatTalkOnTheAuthorsScreen() throws Exception {
        int me = user("a8"), disc = user("d8");
        int id = meet(me, -1000, disc);
        LiveRoomActivity r = enter(me, id);
        Phone d = new Phone(disc, id, 2);
        tick(1);
        click(r, R.id.mLiveStartMeet);
        // 1 + 120 ticks: the first sends 3:120 and the remaining 120 end the author's talk.
        tick(121);
        d.z.requestJoinLive(d.callback());
        idle();
        row(r, disc).findViewById(R.id.mLivePlayDiscussChooseSpeak).performClick();
        // Another 121 ticks let the discusser's accepted talk run out.
        tick(121);
        // The discusser's timeout must not post a second end line for the author.
        assertEquals(1, count(chat(r), name(me) + "结束发言"));
        // Command 4 is sent twice, after the author's talk and again after the discusser's.
        assertEquals(2, count(d.heard, "cmd 4:"));
        uploaded(r);
    }

    @Test
    public void theAuthorsThreeQuickTalksAreEachUploadedWithTheirOrder() throws Exception {
        int me = user("a9");
        int id = meet(me, -1000);
        LiveRoomActivity r = enter(me, id);
        tick(1);
        click(r, R.id.mLiveStartMeet);
        // Each round starts a talk (the first talk begins with the meet itself), lets one tick
        // pass, closes the phone, and ticks once more so the talk is closed out.
        for (int i = 0; i < 3; i++) {
            if (i > 0) click(r, R.id.mLivePlayAuthorChooseSpeak);
            tick(1);
            click(r, R.id.mLiveFuncPhoneClose);
            tick(1);
        }
        uploaded(r);
        JsonArray talks = api(me, "home", "action", "hisdetail", "roomid", "" + id).getAsJsonArray("talks");
        assertEquals(3, talks.size());
        for (int i = 0; i < 3; i++) {
            JsonObject t = talks.get(i).getAsJsonObject();
            assertEquals(i + 1, t.get("speakOrder").getAsInt());
            // The file name carries the room id and the speak order between underscores, for
            // example _42_2_ for the second talk in room 42.
            assertTrue(t.get("fileUrl").getAsString().contains("_" + id + "_" + (i + 1) + "_"));
        }
    }

    @Test
    public void aDiscussersTalkIsRecordedAndUploadedForTheHistory() throws Exception {
        int author = user("a7"), me = user("d7");
        int id = meet(author, -1000, me);
        LiveRoomActivity r = enter(me, id);
        // the author's phone starts the meeting as authorStartMeet does
        Phone a = new Phone(author, id, 1);
        api(author, "meet", "action", "meethandle", "roomid", "" + id, "operate", "0");
        // The author's phone sends command 1 with an empty argument to this client, which is what
        // starts the meeting here.
        a.command("1:", me);
        a.z.startPublishing("stream_" + author, "false", 0, "video=off");
        // a type 3 with no time is dropped: no countdown for the author's talk
        a.command("3:", me);
        tick(1);
        assertEquals(View.VISIBLE, r.findViewById(R.id.mLivePlayAuthorSpeakingLayout).getVisibility());
        // Since the 3 carried no time, the speaking-time field stays empty.
        assertEquals("", text(r, R.id.mLivePlayAuthorSpeakingTime));
        a.z.stopPublishing();
        a.command("4:", me);
        idle();
        // After command 4 the discusser client offers the phone-open button for asking to speak.
        assertEquals(View.VISIBLE, r.findViewById(R.id.mLiveFuncPhoneOpen).getVisibility());

        // a refused request connects nothing; the next talk's end offers it again
        click(r, R.id.mLiveFuncPhoneOpen);
        // The id is read from the latest "join N" line; substring(5) removes the "join " prefix.
        // Answer 1 refuses the request.
        a.z.respondInviteJoinLiveReq(Integer.parseInt(last(a.heard, "join ").substring(5)), 1);
        idle();
        // After the refusal no discusser stream reached the author's phone.
        assertFalse(a.heard.toString().contains("stream_lianmai_"));
        // A fresh command 4 makes the client offer the request again.
        a.command("4:", me);
        idle();
        click(r, R.id.mLiveFuncPhoneOpen);
        // Answer 0 accepts, after which the client publishes its stream and sends 3:120 to the
        // author.
        a.z.respondInviteJoinLiveReq(Integer.parseInt(last(a.heard, "join ").substring(5)), 0);
        idle();
        assertTrue(a.heard.contains("stream 2001 stream_lianmai_" + me));
        assertTrue(a.heard.contains("cmd 3:120"));
        tick(1);
        assertEquals("2'", text(row(r, me), R.id.mLivePlayDiscussSpeakTime));

        click(r, R.id.mLiveFuncPhoneClose);
        // Closing the phone sends command 8 to the author, ending the discusser's own talk.
        assertTrue(a.heard.contains("cmd 8:"));
        tick(1);
        assertTrue(a.heard.contains("stream 2002 stream_lianmai_" + me));
        // The clock ticks start the upload of the finished recording.
        tick(5);
        waitFor(() -> api(me, "home", "action", "hisdetail", "roomid", "" + id).getAsJsonArray("talks").size() == 1);
        JsonObject talk = api(me, "home", "action", "hisdetail", "roomid", "" + id)
                .getAsJsonArray("talks").get(0).getAsJsonObject();
        assertEquals(me, talk.get("uid").getAsInt());
        // The order is 2 because the author's talk was the first in this meet.
        assertEquals(2, talk.get("speakOrder").getAsInt());
        byte[] head = new byte[8];
        try (InputStream in = new URL(talk.get("fileUrl").getAsString()).openStream()) {
            new DataInputStream(in).readFully(head);
        }
        // An MP4 file starts with a box whose type, at bytes 4 to 7, is ftyp.
        assertEquals("ftyp", new String(head, 4, 4, StandardCharsets.ISO_8859_1));
        // the uploaded file is taken out of the cache
        waitFor(() -> r.getExternalCacheDir().list((dir, n) -> n.endsWith(".mp4")).length == 0);
    }

    @Test
    public void errorAnswersWithNoBodyShowTheRetryLayoutAndDoNotStopTheNextUpload() throws Exception {
        int me = user("a10");
        int id = meet(me, -1000);
        // Requests sent under this base get error answers with no body.
        String noBody = server.getBaseUrl() + "files/"; // its 404s come with an empty body
        // With this base the room load fails, so enter skips its chat wait and the retry layout
        // appears.
        Utils.API_BASE = noBody;
        LiveRoomActivity r = enter(me, id);
        waitFor(() -> r.findViewById(R.id.mRefreshLayout).getVisibility() == View.VISIBLE);
        // The real base is restored before the retry, so the reload succeeds.
        Utils.API_BASE = server.getBaseUrl();
        click(r, R.id.mMainNetRefresh);
        waitFor(() -> !chat(r).isEmpty());

        tick(1);
        click(r, R.id.mLiveStartMeet);
        tick(1);
        click(r, R.id.mLiveFuncPhoneClose);
        // Only the first talk's upload is sent while the bodyless base is set.
        Utils.API_BASE = noBody;
        tick(6); // the first talk's upload is answered so
        settle(500);
        // The second talk uploads against the real server, and the wait below expects exactly that
        // one talk in the history.
        Utils.API_BASE = server.getBaseUrl();
        click(r, R.id.mLivePlayAuthorChooseSpeak);
        tick(1);
        click(r, R.id.mLiveFuncPhoneClose);
        waitFor(() -> {
            // The tick sits inside the wait because uploads are started by the clock.
            tick(1);
            return api(me, "home", "action", "hisdetail", "roomid", "" + id).getAsJsonArray("talks").size() == 1;
        });
    }

    @Test
    public void customCommandsSurviveTheRoundTripThroughUtils() {
        Utils u = Utils.getInstance();
        // A command built from a type and a content is split back into those two strings.
        assertArrayEquals(new String[]{"3", "120"}, u.getCustomCommandByStr(u.getCustomCommandStr(3, "120")));
        assertArrayEquals(new String[]{"4", ""}, u.getCustomCommandByStr(u.getCustomCommandStr(4, "")));
        // A content that itself contains a colon comes back whole.
        assertArrayEquals(new String[]{"3", "a:b"}, u.getCustomCommandByStr(u.getCustomCommandStr(3, "a:b")));
    }

    // ------------------------------------------------------------------ helpers

    private static String name(int uid) {
        // The display name the assertions expect for uid; login and Phone register users under the
        // same form.
        return "微信用户" + uid;
    }

    /**
     * Sends a GET to the server path segment with uid and cuid "t" + uid, then key/value pairs
     * from kv. Values are URL-encoded and keys are not. kv must have an even length: an odd one
     * makes kv[i + 1] throw.
     */
    private static JsonObject api(int uid, String segment, String... kv) throws Exception {
        StringBuilder url = new StringBuilder(server.getBaseUrl() + segment + "?uid=" + uid + "&cuid=t" + uid);
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The body must be a JSON object, because getAsJsonObject throws for any other kind of
            // element.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static int user(String wxCode) throws Exception {
        // Logged in with uid 0, since there is no user yet; the server's answer carries the uid
        // that every later call uses.
        return api(0, "mine", "action", "wxlogin", "code", wxCode).get("uid").getAsInt();
    }

    /** A meet by author starting startIn ms from now, with these discussers. */
    private static int meet(int author, long startIn, int... discussers) throws Exception {
        // stime is an absolute time in ms, so a negative startIn gives a meet that has already
        // started; max_user_num is always 6.
        int id = api(author, "launch", "action", "create", "max_user_num", "6", "theme", "读书", "note", "畅所欲言",
                "stime", "" + (System.currentTimeMillis() + startIn), "bkid", "1", "bookname", "书",
                "bookauthor", "作者").get("id").getAsInt();
        // Each discusser signs up through discussmeet under its own uid.
        for (int d : discussers) api(d, "home", "action", "discussmeet", "roomid", "" + id);
        return id;
    }

    /** Stores uid as the app's logged-in user, as a login does. */
    private static void login(int uid) {
        Application app = RuntimeEnvironment.getApplication();
        // The shared controllers are initialised before the Userinfo is stored, and GlobalStatus
        // after it.
        SharedController.getInstance().init(app);
        Utils.getInstance().init(app);
        new Userinfo(name(uid), "", "wx", uid, "").store();
        GlobalStatus.getInstance().init();
    }

    /** Opens the room as Home, Mine or a push does, with uid logged in. */
    private LiveRoomActivity enter(int uid, int roomid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(uid);
        // Only create runs here, so the activity's timer exists while nothing has started yet.
        room = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent(app, LiveRoomActivity.class).putExtra("roomid", roomid)).create();
        LiveRoomActivity r = room.get();
        // the test ticks the room clock itself
        Field timer = LiveRoomActivity.class.getDeclaredField("mLiveRoomTimer");
        timer.setAccessible(true);
        ((LiveRoomTimer) timer.get(r)).destroy();
        room.start().postCreate(null).resume().visible();
        // When API_BASE points elsewhere the load is expected to fail, and the caller waits for
        // the retry layout instead of chat.
        if (Utils.API_BASE.equals(server.getBaseUrl())) waitFor(() -> !chat(r).isEmpty());
        return r;
    }

    /** Opens the room while the server cannot be reached: the retry layout shows. */
    private LiveRoomActivity enterWhileTheServerIsDown(int uid, int roomid) throws Exception {
        // Port 0 takes any free port; after stop, the URL refuses connections.
        ApiServer gone = ApiServer.start(0);
        Utils.API_BASE = gone.getBaseUrl();
        gone.stop();
        LiveRoomActivity r = enter(uid, roomid);
        waitFor(() -> r.findViewById(R.id.mRefreshLayout).getVisibility() == View.VISIBLE);
        Utils.API_BASE = server.getBaseUrl();
        return r;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, including results posted back from background
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the clock (which starts each upload) until every recording is uploaded and out of the cache. */
    private static void uploaded(Activity r) throws Exception {
        waitFor(() -> {
            tick(1);
            // The wait ends once no .mp4 file is left in the external cache.
            return r.getExternalCacheDir().list((dir, n) -> n.endsWith(".mp4")).length == 0;
        });
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Each event stands for one second of the room clock and is followed by an idle, so
            // tick(n) moves the room n seconds.
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_TIMER_COUNTDOWN, null));
            idle();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> chat(Activity a) {
        return rows(a.findViewById(R.id.mLiveSayContentList));
    }

    private static String last(Activity a) {
        List<String> chat = chat(a);
        // Throws if the chat is still empty.
        return chat.get(chat.size() - 1);
    }

    /** The names in the two discusser columns. */
    private static List<String> discussers(Activity a) {
        List<String> names = new ArrayList<>();
        for (View row : rowViews(a.findViewById(R.id.mLiveMeetDiscussUsersLeftView))) names.add(text(row, R.id.mLivePlayDiscussName));
        for (View row : rowViews(a.findViewById(R.id.mLiveMeetDiscussUsersRightView))) names.add(text(row, R.id.mLivePlayDiscussName));
        return names;
    }

    /** A discusser's row, bound as its column binds it. */
    private static View row(Activity a, int uid) {
        List<View> rows = rowViews(a.findViewById(R.id.mLiveMeetDiscussUsersLeftView));
        rows.addAll(rowViews(a.findViewById(R.id.mLiveMeetDiscussUsersRightView)));
        for (View row : rows) {
            // Rows are matched on the displayed name, so two users with the same name would return
            // the first.
            if (text(row, R.id.mLivePlayDiscussName).equals(name(uid))) return row;
        }
        throw new AssertionError("no row for " + uid);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(list)) out.add(texts(row));
        return out;
    }

    private static List<View> rowViews(RecyclerView list) {
        // Builds and binds a new holder for every adapter position instead of reading attached
        // children. This way rows the list has not laid out are included too, showing the
        // adapter's current data.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The visible texts of a view, joined. */
    private static String texts(View v) {
        // GONE and INVISIBLE views both add nothing, so hidden parts of a row never show in the
        // joined text.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static String last(List<String> list, String prefix) {
        String found = null;
        // Keeps overwriting found, so the result is the last match, or null when nothing matches.
        for (String s : list) if (s.startsWith(prefix)) found = s;
        return found;
    }

    private static int count(List<String> list, String item) {
        int n = 0;
        // Counts exact matches only, not prefixes.
        for (String s : list) if (s.equals(item)) n++;
        return n;
    }

    /** Another phone in the room: a second instance of the SDK stand-in, logged in as uid. */
    private class Phone {
        final ZegoLiveRoom z = new ZegoLiveRoom();
        final List<String> heard = new ArrayList<>();
        /**
         * A single proxy implements all four callback interfaces, records each call through say,
         * and returns null for every call.
         */
        final Object callbacks = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{
                IZegoRoomCallback.class, IZegoIMCallback.class, IZegoLivePublisherCallback.class,
                IZegoResponseCallback.class}, (p, m, args) -> {
            heard.add(say(m.getName(), args));
            return null;
        });

        Phone(int uid, int roomid, int role) {
            z.setZegoRoomCallback((IZegoRoomCallback) callbacks);
            z.setZegoIMCallback((IZegoIMCallback) callbacks);
            z.setZegoLivePublisherCallback((IZegoLivePublisherCallback) callbacks);
            // setUser is static, so it is called just before this phone's own loginRoom.
            ZegoLiveRoom.setUser("" + uid, name(uid));
            // Logs in to the Zego room named "room_" plus the meet id.
            z.loginRoom("room_" + roomid, role, null);
            phones.add(this);
            // Idling delivers the login's callbacks, both to this phone and to the client, before
            // the constructor returns.
            idle();
        }

        IZegoResponseCallback callback() {
            return (IZegoResponseCallback) callbacks;
        }

        void command(String content, int... to) {
            ZegoUser[] users = new ZegoUser[to.length];
            for (int i = 0; i < to.length; i++) {
                users[i] = new ZegoUser();
                // Only userID is set; the recipients are found by uid.
                users[i].userID = "" + to[i];
            }
            // No send callback is given, so the result of the send is not recorded.
            z.sendCustomCommand(users, content, null);
        }
    }

    /** What a phone heard, in short. */
    private static String say(String method, Object[] a) {
        switch (method) {
            // a[2] is the command's content, for example "3:120".
            case "onRecvCustomCommand": return "cmd " + a[2];
            case "onRecvRoomMessage": {
                // Only the first message of the batch is recorded.
                ZegoRoomMessage m = ((ZegoRoomMessage[]) a[1])[0];
                return "msg " + m.messageCategory + " " + m.content;
            }
            // The update type followed by the first stream's id, for example "stream 2001
            // stream_7".
            case "onStreamUpdated": return "stream " + a[0] + " " + ((ZegoStreamInfo[]) a[1])[0].streamID;
            case "onUserUpdate": {
                ZegoUserState s = ((ZegoUserState[]) a[0])[0];
                // The first user state's updateFlag followed by its userID.
                return "user " + s.updateFlag + " " + s.userID;
            }
            // a[0] is the request's sequence number, which respondInviteJoinLiveReq later takes
            // back.
            case "onJoinLiveRequest": return "join " + a[0];
            case "onResponse": return "onResponse " + a[0];
            // Any other callback is recorded by its method name only.
            default: return method;
        }
    }
}
