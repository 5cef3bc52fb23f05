/*
 * Robolectric tests drive the Home tab against a local ApiServer. Each test seeds meets and users
 * through OtherPhone, starts the app, then polls with waitFor until the lists fill. It then checks
 * views, toasts, started activities, calendar rows in CalendarStandIn and the server's own
 * answers. freshServer replaces the server before every test, so no meet carries over between
 * tests. The Screen helpers count rows, tap, pull down and answer permission requests.
 */
package com.velmezo.cn.home;

import static com.velmezo.cn.home.Screen.answerPermissions;
import static com.velmezo.cn.home.Screen.items;
import static com.velmezo.cn.home.Screen.pullDown;
import static com.velmezo.cn.home.Screen.row;
import static com.velmezo.cn.home.Screen.started;
import static com.velmezo.cn.home.Screen.tap;
import static com.velmezo.cn.home.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.history.HistoryActivity;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.login.LoginActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import apiserver.ApiServer;

/** Issue 7, jobs 2-6 and 8 on the Home tab. */
public class HomeTest extends AppTestBase {
    /**
     * Meet start times are set as now plus whole hours.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * Hot-list rows are found by the text in this view, the meet's theme.
     */
    private static final int THEME = R.id.mHomeItemHotTalkBookNameTheme;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test's times count from its own start.
     */
    private final long now = System.currentTimeMillis();

    /** Each test starts from an empty server. */
    @Before
    public void freshServer() {
        // The server is stopped and a new one started on port 0, which takes any free port.
        // API_BASE must then follow the new base URL, or the app would call the stopped server.
        server.stop();
        server = ApiServer.start(0);
        Utils.API_BASE = server.getBaseUrl();
    }

    @Test
    public void homeSyncFillsConfigTempUserMineHotAndFinishedAndBindsPush() throws Exception {
        OtherPhone other = new OtherPhone(server, "cuid=other");
        // later and sooner stay bookable and fill the hot list. done is started and then ended
        // below, so it goes to the finished list.
        other.meet(now + 2 * HOUR, 5, "later");
        other.meet(now + HOUR, 5, "sooner");
        int done = other.meet(now + 60000, 5, "done");
        // operate 0 starts done and operate 1 ends it. Only after both does it show in the history
        // list.
        other.handle(done, 0);
        other.handle(done, 1);

        MainActivity main = startApp();
        RecyclerView hot = main.findViewById(R.id.mHomeHotTalkListView);
        RecyclerView his = main.findViewById(R.id.mHomeHisListView);
        // items leaves out the list's header and footer: 2 hot rows (later, sooner) and 1 finished
        // row (done).
        waitFor(() -> items(hot) == 2 && items(his) == 1);
        int uid = GlobalStatus.mUserinfo.getUid();
        // The name prefix is checked against the temporary user the app gets on first sync.
        assertTrue(GlobalStatus.mUserinfo.getName().startsWith("游客"));
        assertEquals(uid, GlobalStatus.getInstance().getConfig().getUid());
        assertEquals(uid, SharedController.getInstance().getInt("wx_temp_uid"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mHomeMineEmptyLayout).getVisibility());
        // With nothing booked, the empty layout shows and its note contains "+".
        assertTrue(text(main.findViewById(R.id.mHomeMineEmpty)).contains("+"));
        assertNotNull(row(hot, THEME, "sooner"));
        // History rows join the book name and the theme with "--".
        assertNotNull(row(his, R.id.mHomeHisTheme, "book--done"));
        // needBindPush 0 made the app send its push id: the server now has one for this user
        OtherPhone me = new OtherPhone(server, "uid=" + uid);
        // The push binding happens in the background, so the server is polled as this user until
        // needBindPush reads 1.
        waitFor(() -> me.call("home", "action=update").getAsJsonObject("config").get("needBindPush").getAsInt() == 1);
    }

    @Test
    public void hotListLoadsMoreUntilEmptyAndPullRefreshReplacesIt() throws Exception {
        long start = now + HOUR;
        // i / 3 spreads the 12 meets over the creators hot-0 to hot-3, three each. For example, i
        // = 7 goes to hot-2.
        for (int i = 0; i < 12; i++) {
            new OtherPhone(server, "cuid=hot-" + i / 3).meet(start + i * 60000, 5, "m" + i);
        }
        MainActivity main = startApp();
        RecyclerView hot = main.findViewById(R.id.mHomeHotTalkListView);
        // The first page holds 10 of the 12 meets.
        waitFor(() -> items(hot) == 10);
        // Scrolling far past the end asks for the next page, which brings the last 2.
        hot.scrollBy(0, 100000);
        waitFor(() -> items(hot) == 12);
        hot.scrollBy(0, 100000);
        // The third load finds nothing. The footer then shows the no-new-data note, matched as the
        // row itself with id 0.
        waitFor(() -> row(hot, 0, app.getString(R.string.home_list_no_newdata_note)) != null);
        assertNotNull(row(hot, THEME, "m11"));
        // no more is asked for: a meet added after the last one does not show on scrolling
        new OtherPhone(server, "cuid=hot-4").meet(start + 12 * 60000, 5, "m12");
        // The list is scrolled up and down again to reach the end once more. The item count must
        // stay at 12.
        hot.scrollBy(0, -300);
        hot.scrollBy(0, 100000);
        settle(300);
        assertEquals(12, items(hot));

        // A pull only refreshes from the top of the list.
        hot.scrollToPosition(0);
        settle(100);
        pullDown(hot);
        // The refresh replaces the rows with a first page of 10, not 13, and that page starts
        // again from m0.
        waitFor(() -> items(hot) == 10);
        assertNotNull(row(hot, THEME, "m0"));
    }

    @Test
    public void listenMovesMeetsIntoMineByTimeWithCalendarReminders() throws Exception {
        CalendarStandIn calendar = CalendarStandIn.install();
        ContentValues phones = new ContentValues(); // the phone's own calendar, not numbered 1
        phones.put(CalendarContract.Calendars._ID, 7);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, phones);
        OtherPhone other = new OtherPhone(server, "cuid=other");
        other.meet(now + 2 * HOUR, 5, "later");
        other.meet(now + HOUR, 5, "sooner");
        // gone starts last (now + 3 h). It is cancelled below, after it has shown.
        int gone = other.meet(now + 3 * HOUR, 5, "gone");
        MainActivity main = startApp();
        RecyclerView hot = main.findViewById(R.id.mHomeHotTalkListView);
        RecyclerView mine = main.findViewById(R.id.mHomeMineListView);
        // All three meets show in the hot list before any tap.
        waitFor(() -> items(hot) == 3);

        // a meet cancelled meanwhile cannot be listened to: the app says so and keeps it
        other.handle(gone, -1);
        tap(row(hot, THEME, "gone"), R.id.mHomeItemHotListen);
        waitFor(() -> app.getString(R.string.net_err_server).equals(ShadowToast.getTextOfLatestToast()));
        // The failed listen leaves mine empty.
        assertEquals(0, mine.getAdapter().getItemCount());

        // without calendar permission it is asked for (51); the grant inserts the reminder
        tap(row(hot, THEME, "later"), R.id.mHomeItemHotListen);
        // The meet moves into mine before the permission is answered. Only the calendar event
        // waits.
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mHomeMineEmptyLayout).getVisibility());
        // No event is written while request 51 is pending.
        assertEquals(0, calendar.count("events", null));
        answerPermissions(main, 51, true);
        String title = new CalendarController(app).getCalendarTitle("book", "later");
        long stime = now + 2 * HOUR;
        // The event spans the meet's start plus one hour, for example from now + 2 h to now + 3 h.
        assertEquals(1, calendar.count("events", "title=? AND dtstart=? AND dtend=?", title, "" + stime, "" + (stime + HOUR)));

        // with the permission the reminder goes in at once; the earlier meet goes first in mine
        tap(row(hot, THEME, "sooner"), R.id.mHomeItemHotListen);
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
        // Only gone is left in the hot list, since its listen failed.
        assertEquals(1, items(hot));
        settle(100);
        // Mine is ordered by start time: sooner (now + 1 h) comes before later (now + 2 h), though
        // later was listened to first.
        assertEquals("sooner", text(mine.getChildAt(0).findViewById(R.id.mHomeItemTheme)));
        assertEquals("later", text(mine.getChildAt(1).findViewById(R.id.mHomeItemTheme)));
        // Each event gets one reminder of 2 minutes, so two listens give two reminders.
        assertEquals(2, calendar.count("reminders", "minutes=2"));
        // Both events carry the phone's calendar id 7, not 1.
        assertEquals(2, calendar.count("events", "calendar_id=7"));
        OtherPhone me = new OtherPhone(server, "uid=" + GlobalStatus.mUserinfo.getUid());
        // The server's mine list for this user holds both meets too.
        assertEquals(2, me.call("mine", "action=mineact&limit=10&direct=1&laststamp=0").getAsJsonArray("meetings").size());
    }

    @Test
    public void discussWhileLoggedOutOpensTheLoginPage() throws Exception {
        new OtherPhone(server, "cuid=other").meet(now + HOUR, 5, "open");
        MainActivity main = startApp();
        RecyclerView hot = main.findViewById(R.id.mHomeHotTalkListView);
        waitFor(() -> items(hot) == 1);
        tap(row(hot, THEME, "open"), R.id.mHomeItemHotTalk);
        // The toast comes at once on tapping. No request is made before the login page opens for
        // result 5.
        assertEquals(app.getString(R.string.home_unlogin_note), ShadowToast.getTextOfLatestToast());
        started(main, LoginActivity.class, 5);
    }

    @Test
    public void discussAsksRecordPermissionThenJoinsAndTellsWhenFull() throws Exception {
        CalendarStandIn calendar = CalendarStandIn.install();
        // With calendar access already granted, the only request left on discussing is record
        // audio.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        OtherPhone other = new OtherPhone(server, "cuid=other");
        other.meet(now + HOUR, 5, "open");
        // A meet with max_user_num 1. Discussing it fails with code 4.
        other.meet(now + 2 * HOUR, 1, "full");
        // A WeChat user known to the server, then stored as logged in, so the app syncs as that
        // uid.
        int uid = OtherPhone.wxUser(server, "discusser");
        Screen.signIn(uid, "talker", "", 1);

        MainActivity main = startApp();
        RecyclerView hot = main.findViewById(R.id.mHomeHotTalkListView);
        RecyclerView mine = main.findViewById(R.id.mHomeMineListView);
        waitFor(() -> items(hot) == 2);
        // record-audio permission first (50); refused, nothing is sent
        tap(row(hot, THEME, "open"), R.id.mHomeItemHotTalk);
        answerPermissions(main, 50, false);
        assertEquals(app.getString(R.string.home_permission_note), ShadowToast.getTextOfLatestToast());
        // The pause gives any request time to arrive before checking that nothing joined.
        settle(200);
        assertEquals(0, mine.getAdapter().getItemCount());

        tap(row(hot, THEME, "open"), R.id.mHomeItemHotTalk);
        answerPermissions(main, 50, true);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        // Discussing also writes a calendar event titled from the book and the theme.
        assertEquals(1, calendar.count("events", "title=?", new CalendarController(app).getCalendarTitle("book", "open")));
        OtherPhone me = new OtherPhone(server, "uid=" + uid);
        // The joined meet is the only one in mine. Its userNum now reads 2.
        assertEquals(2, me.call("mine", "action=mineact&limit=10&direct=1&laststamp=0")
                .getAsJsonArray("meetings").get(0).getAsJsonObject().get("userNum").getAsInt());

        // a full meet (code 4) says so and stays in the hot list
        tap(row(hot, THEME, "full"), R.id.mHomeItemHotTalk);
        waitFor(() -> app.getString(R.string.home_discuss_full).equals(ShadowToast.getTextOfLatestToast()));
        // The hot list went from 2 to 1: open moved to mine and full stayed.
        assertEquals(1, items(hot));
        assertEquals(1, mine.getAdapter().getItemCount());
    }

    @Test
    public void liveMeetOpensItsRoomAndFinishedOneItsHistory() throws Exception {
        // Record audio is granted from the start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        OtherPhone other = new OtherPhone(server, "cuid=other");
        int live = other.meet(now + 60000, 5, "live");
        other.handle(live, 0);
        int done = other.meet(now + 60000, 5, "done");
        other.handle(done, 0);
        other.handle(done, 1);
        int uid = OtherPhone.wxUser(server, "owner");
        OtherPhone me = new OtherPhone(server, "uid=" + uid);
        // The signed-in user's own meet, started, shows in mine rather than in hot.
        int own = me.meet(now + 60000, 5, "own");
        me.handle(own, 0);
        Screen.signIn(uid, "owner", "", 1);

        MainActivity main = startApp();
        RecyclerView hot = main.findViewById(R.id.mHomeHotTalkListView);
        RecyclerView mine = main.findViewById(R.id.mHomeMineListView);
        // Hot holds only live, since done went to history and own went to mine.
        waitFor(() -> items(hot) == 1 && mine.getAdapter().getItemCount() == 1);
        View liveRow = row(hot, THEME, "live");
        // A started meet's listen button reads the go text.
        assertEquals(app.getString(R.string.home_talking_go), text(liveRow.findViewById(R.id.mHomeItemHotListen)));
        tap(liveRow, R.id.mHomeItemHotListen);
        // A started meet opens its room with a plain start that carries its roomid.
        assertEquals(live, started(main, LiveRoomActivity.class, -1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mHomeMineEmptyLayout).getVisibility());
        tap(mine.getChildAt(0), R.id.mHomeItemImg);
        // The own meet opens its room for result 57.
        assertEquals(own, started(main, LiveRoomActivity.class, 57));

        main.findViewById(R.id.mHomeHeaderHis).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mHomeHisLayout).getVisibility());
        // The history row opens HistoryActivity for the finished meet's roomid.
        row(main.findViewById(R.id.mHomeHisListView), R.id.mHomeHisTheme, "book--done").performClick();
        assertEquals(done, started(main, HistoryActivity.class, -1));
    }

    @Test
    public void networkErrorOverlayShowsAndItsRefreshReloadsTheCurrentPage() throws Exception {
        String down;
        // The socket is closed at once, so nothing listens on that port and every call to it is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        Utils.API_BASE = down;
        MainActivity main = startApp();
        View overlay = main.findViewById(R.id.mMainNet);
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        settle(500); // the other first loads (the next tab's) fail too
        // an error status with an empty body (the server's unknown files) is shown the same way
        Utils.API_BASE = server.getBaseUrl() + "files/";
        main.findViewById(R.id.mMainNetRefresh).performClick();
        // The refresh hides the overlay at once. It shows again only when the reload fails too.
        assertEquals(View.GONE, overlay.getVisibility());
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);

        Utils.API_BASE = server.getBaseUrl();
        // The meet is made before the refresh, so the reload has one row to show.
        int roomid = new OtherPhone(server, "cuid=other").meet(now + HOUR, 5, "back");
        main.findViewById(R.id.mMainNetRefresh).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        RecyclerView hot = main.findViewById(R.id.mHomeHotTalkListView);
        waitFor(() -> items(hot) == 1);

        // a later failed load (pull refresh) ends its indicator, keeps the list and shows no overlay
        Utils.API_BASE = down;
        pullDown(hot);
        settle(500);
        // No row holds the loading note, so the pull's indicator has ended.
        assertNull(row(hot, 0, app.getString(R.string.loading_note)));
        assertEquals(1, items(hot));
        assertEquals(View.GONE, overlay.getVisibility());

        // on the Mine tab the first load fails; the refresh reloads that page
        click(main, R.id.mHmMineLayout);
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        Utils.API_BASE = server.getBaseUrl();
        // This user visits the meet, so the Mine tab's act list has one row once it reloads.
        new OtherPhone(server, "uid=" + GlobalStatus.mUserinfo.getUid()).call("home", "action=visitmeet&roomid=" + roomid);
        main.findViewById(R.id.mMainNetRefresh).performClick();
        RecyclerView acts = main.findViewById(R.id.mMineActListView);
        // The refresh reloaded the Mine page the overlay came from, not Home.
        waitFor(() -> items(acts) == 1);
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
