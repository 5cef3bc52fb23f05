/*
 * Robolectric tests that drive the Mine tab against an ApiServer which each test restarts empty.
 * Each test seeds users, meets and feedback through OtherPhone calls, signs in with Screen.signIn
 * or stays a guest, then opens the tab with openMine. waitFor covers the app's asynchronous loads
 * before the test checks views, the activities started with their request codes, and the server's
 * own records. Results from other pages come back through receiveResult, so the header and lists
 * can be checked after a profile change or a login. Reminders are written through
 * CalendarController before the app starts, so cancelling and withdrawing can be seen removing
 * them.
 */
package com.velmezo.cn.mine;

import static com.velmezo.cn.home.Screen.items;
import static com.velmezo.cn.home.Screen.row;
import static com.velmezo.cn.home.Screen.started;
import static com.velmezo.cn.home.Screen.tap;
import static com.velmezo.cn.home.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.home.CalendarController;
import com.velmezo.cn.home.CalendarStandIn;
import com.velmezo.cn.home.HomeTalkBaseData;
import com.velmezo.cn.home.OtherPhone;
import com.velmezo.cn.home.Screen;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.login.LoginActivity;
import com.velmezo.cn.setting.ProfileActivity;
import com.velmezo.cn.setting.SettingActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/** Issue 7, jobs 6 and 7 on the Mine tab. */
public class MineTest extends AppTestBase {
    /**
     * One hour in milliseconds (3,600,000). The long literal makes every product with it long
     * arithmetic, so sums with System.currentTimeMillis() stay in long.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * View id that row() is given with a meet's theme text to find that meet's row in the activity
     * list.
     */
    private static final int THEME = R.id.mMineItemHotTalkBookNameTheme;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test starts from an empty server. */
    @Before
    public void freshServer() {
        // The inherited server may hold data from an earlier test, so it is stopped and replaced.
        server.stop();
        server = ApiServer.start(0);
        // Points the app at the new server's URL; without this it would keep calling the stopped
        // one.
        Utils.API_BASE = server.getBaseUrl();
    }

    /**
     * A guest gets a generated user before any login. The wait on a positive uid makes sure the
     * header is drawn for that user and not for an empty one.
     */
    @Test
    public void headerWhileLoggedOutOffersTheLoginPage() throws Exception {
        MainActivity main = startApp();
        waitFor(() -> GlobalStatus.mUserinfo.getUid() > 0);
        openMine(main);
        assertTrue(text(main.findViewById(R.id.mMineUserName)).startsWith("游客"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mMineLogin).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mMineArrow).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mMineUserSex).getVisibility());
        // While logged out, both the login button and the settings icon open LoginActivity with
        // request code 5.
        for (int id : new int[]{R.id.mMineLogin, R.id.mMineHeaderSetting}) {
            click(main, id);
            started(main, LoginActivity.class, 5);
        }
    }

    @Test
    public void headerShowsTheUserAndOpensSettingsAndProfile() throws Exception {
        // Sex 2 is expected to show the girl icon, and the later change to 1 the boy icon.
        int uid = OtherPhone.wxUser(server, "header");
        String icon = new OtherPhone(server, "uid=" + uid).upload(png());
        Screen.signIn(uid, "Lin", icon, 2);
        MainActivity main = startApp();
        openMine(main);
        assertEquals("Lin", text(main.findViewById(R.id.mMineUserName)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mMineLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mMineArrow).getVisibility());
        ImageView sex = main.findViewById(R.id.mMineUserSex);
        assertEquals(View.VISIBLE, sex.getVisibility());
        assertEquals(R.mipmap.me_icon_girl, shadowOf(sex.getDrawable()).getCreatedFromResId());
        // The icon counts as loaded only once the image loader's memory cache holds a bitmap for
        // the uploaded URL.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(icon, ImageLoader.getInstance().getMemoryCache()).isEmpty());

        click(main, R.id.mMineHeaderSetting);
        started(main, SettingActivity.class, 19);
        // The arrow, the icon and the name each open ProfileActivity with request code 13.
        for (int id : new int[]{R.id.mMineArrow, R.id.mMineUserIconLayout, R.id.mMineUserName}) {
            click(main, id);
            started(main, ProfileActivity.class, 13);
        }
        // the profile page answers 14 after a change: the header shows it
        GlobalStatus.mUserinfo.setName("Lin Two");
        GlobalStatus.mUserinfo.setSex(1);
        shadowOf(main).receiveResult(new Intent(app, ProfileActivity.class), 14, null);
        assertEquals("Lin Two", text(main.findViewById(R.id.mMineUserName)));
        assertEquals(R.mipmap.me_icon_boy, shadowOf(sex.getDrawable()).getCreatedFromResId());
    }

    /**
     * Twelve meets, one minute apart, are hosted by four users: i / 3 gives act-0 to act-3, three
     * meets each. The first page holds 10 rows and scrolling to the end fetches the other 2.
     */
    @Test
    public void activitiesLoadMoreUntilTheServerHasNoMore() throws Exception {
        int uid = OtherPhone.wxUser(server, "busy");
        OtherPhone me = new OtherPhone(server, "uid=" + uid);
        long start = System.currentTimeMillis() + HOUR;
        for (int i = 0; i < 12; i++) {
            int roomid = new OtherPhone(server, "cuid=act-" + i / 3).meet(start + i * 60000, 5, "a" + i);
            me.call("home", "action=visitmeet&roomid=" + roomid);
        }
        Screen.signIn(uid, "busy", "", 1);
        MainActivity main = startApp();
        RecyclerView list = openMine(main);
        waitFor(() -> items(list) == 10);
        list.scrollBy(0, 100000);
        waitFor(() -> items(list) == 12);
        // the next page is empty: no more is asked for, so an older meet joined now does not show
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitFor(() -> row(list, 0, "   ") != null);
        assertTrue(row(list, THEME, "a0") != null);
        // This meet starts one minute before a0 and is joined only after the list has reached its
        // end, so it would land on a later page that is never requested.
        int older = new OtherPhone(server, "cuid=act-4").meet(start - 60000, 5, "older");
        me.call("home", "action=visitmeet&roomid=" + older);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // Gives any stray request time to arrive before the count is checked.
        settle(300);
        assertEquals(12, items(list));
    }

    @Test
    public void cancelOwnMeetWithdrawFromJoinedOneAndOpenLiveOne() throws Exception {
        // `calendar` counts rows in calendar tables, so the test can see reminders being removed.
        CalendarStandIn calendar = CalendarStandIn.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
                Manifest.permission.RECORD_AUDIO);
        int uid = OtherPhone.wxUser(server, "owner");
        OtherPhone me = new OtherPhone(server, "uid=" + uid);
        // Four rows are expected. own starts in 2 h and gone in 1 h; live starts in 1 min and is
        // put into state 0 by handle; joined, in 3 h, belongs to another user and is only joined.
        long now = System.currentTimeMillis();
        me.meet(now + 2 * HOUR, 5, "own");
        int gone = me.meet(now + HOUR, 5, "gone");
        int live = me.meet(now + 60000, 5, "live");
        me.handle(live, 0);
        int joined = new OtherPhone(server, "cuid=other").meet(now + 3 * HOUR, 5, "joined");
        me.call("home", "action=visitmeet&roomid=" + joined);
        Screen.signIn(uid, "owner", "", 1);
        // Reminders exist only for own and joined. The titles are built with the same book and
        // theme, so the event counts can match them.
        remind(now + 2 * HOUR, "own");
        remind(now + 3 * HOUR, "joined");
        String ownTitle = new CalendarController(app).getCalendarTitle("book", "own");
        String joinedTitle = new CalendarController(app).getCalendarTitle("book", "joined");

        MainActivity main = startApp();
        RecyclerView list = openMine(main);
        waitFor(() -> items(list) == 4);

        // cancel a meet I own (operate -1): the row is marked, its reminder removed
        View own = row(list, THEME, "own");
        assertEquals(app.getString(R.string.mine_cancel), text(own.findViewById(R.id.mMineItemHotGo)));
        tap(own, R.id.mMineItemHotGo);
        waitFor(() -> app.getString(R.string.canceled).equals(
                text(row(list, THEME, "own").findViewById(R.id.mMineItemStatus))));
        assertEquals(View.INVISIBLE, row(list, THEME, "own").findViewById(R.id.mMineItemHotActLayout).getVisibility());
        // Cancelling own removes only its event; joined's reminder stays until it is withdrawn.
        assertEquals(0, calendar.count("events", "title=?", ownTitle));
        assertEquals(1, calendar.count("events", "title=?", joinedTitle));

        // withdraw from one I joined (operate 13): the row goes, and its reminder
        View join = row(list, THEME, "joined");
        assertEquals(app.getString(R.string.mine_cancel_part), text(join.findViewById(R.id.mMineItemHotGo)));
        tap(join, R.id.mMineItemHotGo);
        waitFor(() -> items(list) == 3);
        assertTrue(row(list, THEME, "joined") == null);
        assertEquals(0, calendar.count("events", "title=?", joinedTitle));
        // The server agrees: the user's list now has the 3 meets they still own.
        assertEquals(3, me.call("mine", "action=mineact&limit=10&direct=1&laststamp=0").getAsJsonArray("meetings").size());

        // a meet already cancelled from another device: the server refuses, the app says so
        me.handle(gone, -1);
        tap(row(list, THEME, "gone"), R.id.mMineItemHotGo);
        waitFor(() -> app.getString(R.string.cancel_fail_note).equals(ShadowToast.getTextOfLatestToast()));

        // a live meet: its button enters the room, the row opens it for result 57
        View liveRow = row(list, THEME, "live");
        assertEquals(app.getString(R.string.mine_go), text(liveRow.findViewById(R.id.mMineItemHotGo)));
        tap(liveRow, R.id.mMineItemHotGo);
        // The button starts the live room without a request code (-1). The assertion checks that
        // the started page was handed the live meet's id.
        assertEquals(live, started(main, LiveRoomActivity.class, -1));
        liveRow.performClick();
        // Tapping the row itself opens the same room, this time for result 57.
        assertEquals(live, started(main, LiveRoomActivity.class, 57));
    }

    /** Issue 17: after a login on the Mine tab, Messages and Home show the new user's data. */
    @Test
    public void loginOnMineBringsMessagesAndHomeToTheNewUser() throws Exception {
        // The new user owns one meet and one answered feedback item, so Home and Messages each
        // have something to show for them.
        int uid = OtherPhone.wxUser(server, "fresh");
        new OtherPhone(server, "uid=" + uid).meet(System.currentTimeMillis() + HOUR, 5, "fresh meet");
        server.answerFeedback(uid, "answered");
        MainActivity main = startApp();
        openMine(main);
        RecyclerView mes = main.findViewById(R.id.mMesList);
        // The guest's Messages list already holds one welcome notice. That count gives a before
        // state, so the switch to the new user's messages can be seen.
        waitFor(() -> items(mes) == 1); // the temporary user's welcome notice
        click(main, R.id.mMineLogin);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        // signIn and GlobalStatus init leave the state a finished login would. Result 12 is then
        // delivered against the login intent the Mine tab actually started.
        Screen.signIn(uid, "fresh", "", 1); // as the login page leaves it
        GlobalStatus.getInstance().init();
        shadowOf(main).receiveResult(login, 12, null);

        click(main, R.id.mHmMesLayout);
        waitFor(() -> row(mes, R.id.mMesContent, "answered") != null);
        click(main, R.id.mHmHomeLayout);
        RecyclerView home = main.findViewById(R.id.mHomeMineListView);
        // The Home list is expected to hold exactly the new user's one meet.
        waitFor(() -> home.getAdapter().getItemCount() == 1);
    }

    /** A reminder as the Home tab leaves it for a meet of book "book". */
    private void remind(long stime, String theme) {
        HomeTalkBaseData talk = new HomeTalkBaseData();
        talk.setStime(stime);
        talk.setTheme(theme);
        talk.setBookName("book");
        CalendarController controller = new CalendarController(app);
        controller.setTalkItem(talk);
        assertTrue(controller.insertCalendar());
    }

    /**
     * Opens the Mine tab and waits, since the activity list is not necessarily in the view tree
     * right after the tap.
     */
    private static RecyclerView openMine(MainActivity main) throws Exception {
        click(main, R.id.mHmMineLayout);
        waitFor(() -> main.findViewById(R.id.mMineActListView) != null);
        return main.findViewById(R.id.mMineActListView);
    }

    /**
     * Encodes a 4×4 RGB image as PNG bytes, used as an uploadable avatar.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
