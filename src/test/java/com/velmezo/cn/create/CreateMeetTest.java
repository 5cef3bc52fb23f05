/*
 * Drives the meet-creation screen from home's + button through to the server and the device
 * calendar. The flow covers the login request (5), the microphone request (56), the form's length
 * limits, and submit being activated only once theme, note and a book are set. It also covers the
 * date and time pickers' limits and the server's answers: success with result 3, the
 * too-many-meets code, and failures that allow a retry. A CalendarProvider registered under the
 * calendar authority records the event the screen inserts after a successful create, and api reads
 * the server's own listing to check what was stored. Dialogs are answered through pressOk, and
 * screens opened by open are destroyed in closeScreens so they stop taking bus events.
 */
package com.velmezo.cn.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.login.LoginActivity;
import com.velmezo.cn.login.phone.PhoneSmsActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CreateMeetTest extends AppTestBase {
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /** Stands for the device calendar: one calendar (id 1); inserted events are kept. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Holds only inserts on the "/events" path; inserts on other paths are answered but not
         * stored.
         */
        final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Every query, whatever its uri or selection, returns one row with _ID 1, so the screen
         * always finds calendar 1.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            cursor.addRow(new Object[]{1});
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            if ("/events".equals(uri.getPath())) events.add(values);
            // The id is the stored count plus one; for example, the first event stored gets id 2,
            // and an insert on another path gets the current count plus one without being kept.
            return ContentUris.withAppendedId(uri, events.size() + 1);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void createFromHomePlusWithChosenBookAddsCalendarEventAndHomeShowsIt() throws Exception {
        // Registering under "com.android.calendar", the authority of the CalendarContract uris,
        // makes the screen's calendar calls land in this provider.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        MainActivity main = startApp();
        // + asks a logged-out user to log in first
        click(main, R.id.mHomeCreateIcon);
        // A logged-out tap shows the login note and starts login for request code 5 instead of
        // opening the form.
        assertEquals(main.getString(R.string.home_unlogin_note), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult loginReq = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, loginReq.requestCode);
        smsLogin(open(LoginActivity.class, loginReq.intent), "13900139000");
        // Home is told the login screen ended with 12, after which a second tap moves on to the
        // microphone request.
        shadowOf(main).receiveResult(loginReq.intent, 12, null);

        // then for the microphone (56); granted, CreateMeetActivity opens for request 2
        click(main, R.id.mHomeCreateIcon);
        ShadowActivity.PermissionsRequest perm = shadowOf(main).getLastRequestedPermission();
        assertEquals(56, perm.requestCode);
        // The grant is set in the shadow application before the callback, so any permission check
        // inside it sees RECORD_AUDIO as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(56, perm.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult createReq = shadowOf(main).getNextStartedActivityForResult();
        // Request code 2 is the one home later receives result 3 on, at the end of this test.
        assertEquals(2, createReq.requestCode);
        CreateMeetActivity create = open(CreateMeetActivity.class, createReq.intent);

        ((EditText) create.findViewById(R.id.mFqZhuti)).setText("读书会");
        ((EditText) create.findViewById(R.id.mFqNote)).setText("带上书");
        ((Spinner) create.findViewById(R.id.mFqNumber)).setSelection(4);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // Three days ahead keeps 20:15 well over an hour away, within the 21-day window and inside
        // the 8:00–23:00 hours.
        pickDate(create, day);
        pickTime(create, 20, 15);
        // Theme, note, count and time are set, but without a book submit stays off.
        assertFalse(create.findViewById(R.id.mFqSubmit).isActivated());

        // the book comes from ChooseBookActivity: the first of the server's catalogue
        click(create, R.id.mCreateChooseLayout);
        ShadowActivity.IntentForResult chooseReq = shadowOf(create).getNextStartedActivityForResult();
        ChooseBookActivity choose = open(ChooseBookActivity.class, chooseReq.intent);
        RecyclerView books = choose.findViewById(R.id.mChooseBookListView);
        // findViewById on the RecyclerView returns the first matching view in layout order, which
        // is the first book's row.
        waitFor(() -> books.findViewById(R.id.mChooseLayout) != null);
        books.findViewById(R.id.mChooseLayout).performClick();
        // The picker's result code (24) and intent are handed to the create screen with
        // receiveResult, as if the system had returned them.
        shadowOf(create).receiveResult(chooseReq.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("红楼梦", ((TextView) create.findViewById(R.id.mCreateChooseBookName)).getText().toString());
        assertTrue(create.findViewById(R.id.mFqSubmit).isActivated());

        // The calendar permissions are granted just before submit, so the screen inserts the event
        // after the server accepts the meet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
        click(create, R.id.mFqSubmit);
        // The screen finishes only after the server's answer, which arrives off the main thread,
        // so the test polls instead of asserting at once.
        waitFor(create::isFinishing);
        assertEquals(3, shadowOf(create).getResultCode());

        day.set(Calendar.HOUR_OF_DAY, 20);
        day.set(Calendar.MINUTE, 15);
        day.set(Calendar.SECOND, 0);
        // Calendar.getInstance kept the current milliseconds, so dividing by 1000 and multiplying
        // back drops them. For example, 1234 ms becomes 1000, and the server's value at the
        // assertion below is cut the same way.
        long stime = day.getTimeInMillis() / 1000 * 1000;
        // The newest of the user's own meets, read straight from the server with uid as the
        // filter.
        JsonObject meet = api("mine?action=mineact&limit=10&direct=1&laststamp=0&uid=" + GlobalStatus.mUserinfo.getUid())
                .getAsJsonArray("meetings").get(0).getAsJsonObject();
        assertEquals("读书会", meet.get("theme").getAsString());
        assertEquals("带上书", meet.get("note").getAsString());
        // Spinner position 4 is stored by the server as a maximum of 7.
        assertEquals(7, meet.get("maxUserNum").getAsInt());
        // The book id is the "id" extra of the first catalogue book, sent as a string.
        assertEquals("1", meet.get("bookId").getAsString());
        assertEquals("曹雪芹", meet.get("bookAuthor").getAsString());
        assertEquals(stime, meet.get("stime").getAsLong() / 1000 * 1000);

        assertEquals(1, calendar.events.size());
        ContentValues event = calendar.events.get(0);
        // The event's DTSTART equals the server's stime exactly, milliseconds included.
        assertEquals(meet.get("stime").getAsLong(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // The event title holds the book name in double angle brackets followed by the theme.
        assertTrue(event.getAsString(CalendarContract.Events.TITLE).contains("<<红楼梦>>，主题：读书会"));

        // Home, refreshed on result 3, shows the new meet among the user's own
        RecyclerView mine = main.findViewById(R.id.mHomeMineListView);
        // Before the result arrives, the mine list has no meet row.
        assertEquals(null, mine.findViewById(R.id.mHomeItemTheme));
        // Delivering 3 for request 2 makes home reload the user's meets.
        shadowOf(main).receiveResult(createReq.intent, 3, null);
        waitFor(() -> mine.findViewById(R.id.mHomeItemTheme) != null);
        assertEquals("读书会", ((TextView) mine.findViewById(R.id.mHomeItemTheme)).getText().toString());
    }

    @Test
    public void themeAndNoteAreCutToTheirLimitsAndSubmitWaitsForEveryField() throws Exception {
        startApp();
        CreateMeetActivity create = open(CreateMeetActivity.class, null);
        EditText theme = create.findViewById(R.id.mFqZhuti);
        // The eleven characters typed are cut to the first ten, and the counter shows "10/10".
        theme.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", theme.getText().toString());
        assertEquals("10/10", ((TextView) create.findViewById(R.id.mFqZhuNum)).getText().toString());
        assertEquals(create.getString(R.string.create_theme_max_hint), ShadowToast.getTextOfLatestToast());
        EditText note = create.findViewById(R.id.mFqNote);
        // Thirty-one characters are cut to 30, with the note's own limit toast.
        note.setText("123456789012345678901234567890X");
        assertEquals(30, note.length());
        assertEquals(create.getString(R.string.create_note_max_hint), ShadowToast.getTextOfLatestToast());

        // without a book submit stays off and sends nothing
        click(create, R.id.mFqSubmit);
        // The wait gives any request time to return, and the screen still has not finished.
        settle(300);
        assertFalse(create.isFinishing());
        // a book typed by name and author (result 1) completes the form
        Intent typed = new Intent().putExtra("id", -1).putExtra("name", "自编书").putExtra("author", "某人");
        click(create, R.id.mCreateChooseLayout);
        // Result 1 with id -1 is the typed-book answer, and it completes the form.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1, typed);
        assertEquals("自编书", ((TextView) create.findViewById(R.id.mCreateChooseBookName)).getText().toString());
        assertTrue(create.findViewById(R.id.mFqSubmit).isActivated());
        // Submit is switched off again as soon as any field becomes empty.
        theme.setText(""); // a field emptied again turns submit off
        assertFalse(create.findViewById(R.id.mFqSubmit).isActivated());

        // the exit leaves with result 4
        click(create, R.id.mFqExit);
        assertEquals(4, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());
    }

    @Test
    public void timeSoonerThanAnHourIsRefusedAndALaterDayAtThatTimeIsTaken() throws Exception {
        startApp();
        CreateMeetActivity create = open(CreateMeetActivity.class, null);
        TextView date = create.findViewById(R.id.mFqStartDate), time = create.findViewById(R.id.mFqStartTime);
        Calendar now = Calendar.getInstance();
        pickDate(create, now);
        android.widget.DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The picker's range spans 21 × 24 × 3600 × 1000 = 1,814,400,000 ms from its minimum to
        // its maximum date.
        assertEquals(21L * 24 * 3600 * 1000, picker.getMaxDate() - picker.getMinDate()); // today to 21 days on
        String timeBefore = time.getText().toString();
        // The current time today is less than an hour away, so the pick is refused and the shown
        // time stays as it was.
        pickTime(create, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals(create.getString(R.string.create_hour_note), ShadowToast.getTextOfLatestToast());
        assertEquals(timeBefore, time.getText().toString());

        // 20 days on (often in the next month, with a smaller day of month) the same time is fine
        Calendar later = (Calendar) now.clone();
        // The clone keeps now unchanged for the later checks.
        later.add(Calendar.DATE, 20);
        // The toast record is cleared so that shownToastCount below counts only this pick.
        ShadowToast.reset();
        pickDate(create, later);
        pickTime(create, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals(0, ShadowToast.shownToastCount());
        // Calendar.MONTH counts from 0, so 1 is added before formatting.
        assertEquals(Utils.getInstance().getYearMonthDayStr(later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1,
                later.get(Calendar.DAY_OF_MONTH)), date.getText().toString());
        assertEquals(Utils.getInstance().getHourMinuteStr(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                time.getText().toString());

        // back to today: 23:30 is refused (outside 8:00-23:00, or too soon late in the evening)
        pickDate(create, now);
        timeBefore = time.getText().toString();
        pickTime(create, 23, 30);
        // The expected toast depends on the current minute of the day. For example, at 22:45 it is
        // 1365 > 1350, so 23:30 is under an hour away and the one-hour note is expected; at 10:00
        // the allowed-hours note is expected instead.
        boolean soon = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) > 22 * 60 + 30;
        assertEquals(create.getString(soon ? R.string.create_hour_note : R.string.create_allow_hour_note),
                ShadowToast.getTextOfLatestToast());
        assertEquals(timeBefore, time.getText().toString());
    }

    @Test
    public void serverCode5ShowsMaximumMeetsToastAndKeepsTheForm() throws Exception {
        startApp();
        // The uid is filled in by home's user update, which arrives asynchronously after start.
        waitFor(() -> GlobalStatus.mUserinfo.getUid() > 0); // this device's user, from home's update
        int uid = GlobalStatus.mUserinfo.getUid();
        // Three meets are created directly on the server for this uid, each a day ahead
        // (86,400,000 ms), so the fourth one made through the form is refused.
        for (int i = 0; i < 3; i++) {
            api("launch?action=create&max_user_num=3&theme=t&note=n&bkid=-1&bookname=b&bookauthor=a&stime="
                    + (System.currentTimeMillis() + 86400000L) + "&uid=" + uid);
        }
        CreateMeetActivity create = open(CreateMeetActivity.class, null);
        ((EditText) create.findViewById(R.id.mFqZhuti)).setText("第四个");
        ((EditText) create.findViewById(R.id.mFqNote)).setText("n");
        // No "id" extra: the typed book is sent with only a name and an author.
        Intent typed = new Intent().putExtra("name", "书").putExtra("author", "人");
        click(create, R.id.mCreateChooseLayout);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1, typed);
        click(create, R.id.mFqSubmit);
        // The refusal is shown as a toast once the server answers, so the test polls for it.
        waitFor(() -> create.getString(R.string.crate_exceed_max_num).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // Submit stays activated after the refusal so the user can try again.
        assertTrue(create.findViewById(R.id.mFqSubmit).isActivated());
    }

    @Test
    public void failedSubmitComesBackAndAnAnswerWhileStoppedStillClosesTheScreen() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
        startApp();
        waitFor(() -> GlobalStatus.mUserinfo.getUid() > 0);
        int uid = GlobalStatus.mUserinfo.getUid();
        // Kept out of mOpened because this test drives pause, stop and destroy itself.
        ActivityController<CreateMeetActivity> c = Robolectric.buildActivity(CreateMeetActivity.class).setup();
        CreateMeetActivity create = c.get();
        ((EditText) create.findViewById(R.id.mFqZhuti)).setText("换书");
        ((EditText) create.findViewById(R.id.mFqNote)).setText("n");
        // a catalogue book first, then one typed by name: the meet is not tied to the first
        click(create, R.id.mCreateChooseLayout);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 24,
                new Intent().putExtra("id", 1).putExtra("name", "红楼梦").putExtra("author", "曹雪芹"));
        // The second answer, a typed book, takes the place of the catalogue book chosen first.
        click(create, R.id.mCreateChooseLayout);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1,
                new Intent().putExtra("id", -1).putExtra("name", "自编书").putExtra("author", "某人"));

        // no server at a free port, then a page that holds no result: submit comes back for a retry
        android.view.View submit = create.findViewById(R.id.mFqSubmit);
        int port;
        // A socket bound to port 0 gets a free port and is closed again, so nothing listens there
        // and the request fails to connect.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The second base points the request at a path on the test server that has no handler, so
        // its answer is not a result.
        for (String base : new String[]{"http://localhost:" + port + "/", server.getBaseUrl() + "nowhere/"}) {
            // API_BASE is static, so the screen's next request goes to this base.
            Utils.API_BASE = base;
            click(create, R.id.mFqSubmit);
            // After each failure submit comes back on, which marks that the screen is ready for a
            // retry.
            waitFor(submit::isActivated);
        }

        // the answer comes while the screen is stopped
        Utils.API_BASE = server.getBaseUrl();
        click(create, R.id.mFqSubmit);
        // The screen is stopped straight after the click, so the server's answer reaches a stopped
        // screen, which must still set result 3 and finish.
        c.pause().stop();
        waitFor(create::isFinishing);
        c.destroy();
        assertEquals(3, shadowOf(create).getResultCode());
        JsonObject meet = api("mine?action=mineact&limit=10&direct=1&laststamp=0&uid=" + uid)
                .getAsJsonArray("meetings").get(0).getAsJsonObject();
        assertEquals("自编书", meet.get("bookName").getAsString());
        // bookName is the typed book and bookId is empty, so the catalogue id 1 chosen earlier was
        // not sent.
        assertEquals("", meet.get("bookId").getAsString());
    }

    @Test
    public void atMinute59TheDefaultStartIsTheFullHourAfterNext() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // offset is the time from now to 12:59:05, taken modulo one day. For example, at 10:00:00
        // UTC it is 46,745,000 − 36,000,000 = 10,745,000 ms, so the local clock reads 12:59:05.
        long day = 86400000L, offset = Math.floorMod((12 * 60 + 59) * 60000L + 5000 - System.currentTimeMillis(), day);
        // Offsets of half a day or more are turned negative, which keeps the zone within ±12
        // hours.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (offset < day / 2 ? offset : offset - day), "T"));
        try { // it is 12:59 here
            startApp();
            CreateMeetActivity create = open(CreateMeetActivity.class, null);
            // At 12:59 the next full hour is less than a minute away, so the default start skips
            // to 14:00.
            assertEquals(Utils.getInstance().getHourMinuteStr(14, 0),
                    ((TextView) create.findViewById(R.id.mFqStartTime)).getText().toString());
        } finally {
            // The default zone is shared by every later test in the JVM, so it is restored even
            // when the assertion fails.
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Screens left open would still take the bus events of later tests. */
    @After
    public void closeScreens() {
        // Same teardown as in the picker test, applied to every screen built by open.
        for (ActivityController<?> c : mOpened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(c);
        return c.get();
    }

    private void smsLogin(LoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.mLoginPagePhoneEdit)).setText(phone);
        click(login, R.id.mLoginPagePhoneNext);
        // The SMS screen is started only after the server answers the phone step.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult smsReq = shadowOf(login).getNextStartedActivityForResult();
        PhoneSmsActivity sms = open(PhoneSmsActivity.class, smsReq.intent);
        ((EditText) sms.findViewById(R.id.mPhoneSmsCodeEdit)).setText(server.lastSmsCode(phone));
        click(sms, R.id.mPhoneSmsSubmit);
        waitFor(sms::isFinishing);
        // The SMS screen's result code is forwarded so the login screen can finish and report back
        // to home.
        shadowOf(login).receiveResult(smsReq.intent, shadowOf(sms).getResultCode(), null);
    }

    private static void pickDate(CreateMeetActivity create, Calendar day) {
        click(create, R.id.mFqStartDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog.updateDate takes.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pressOk(dialog);
    }

    private static void pickTime(CreateMeetActivity create, int hour, int minute) {
        click(create, R.id.mFqStartTime);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        pressOk(dialog);
    }

    /**
     * The dialog's own OK: its button would first re-read the picker's text fields, which a
     * reshown picker under Robolectric leaves at an older hour.
     */
    private static void pressOk(Dialog dialog) {
        ((DialogInterface.OnClickListener) dialog).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog is dismissed by hand because calling the listener does not close it.
        dialog.dismiss();
        // Idling the main looper runs the work the screen posted in answer to the pick before the
        // test reads the fields.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Unlike HistoryTest's call, this helper checks no answer code; it returns the whole parsed
     * body.
     */
    static JsonObject api(String pathAndQuery) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + pathAndQuery).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
