/*
 * Writes talk reminders into the system calendar through the calendar content provider, and
 * removes them again. insertCalendar needs setTalkItem first. It builds a title from the talk's
 * book and theme, finds or creates a calendar, inserts the event, then attaches a two-minute alert
 * reminder. deleteCalendarEvent rebuilds the same title and deletes one future event in that
 * calendar whose title equals it, so both sides depend on getCalendarTitle producing identical
 * text.
 */
package com.velmezo.cn.home;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.velmezo.cn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarController {
    /**
     * Provider URIs for calendars, events and reminders, the same ones CalendarContract exposes as
     * content URIs.
     */
    private String CALENDAR_URL = "content://com.android.calendar/calendars";
    private String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
    private String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * Column order matters: deleteCalendarEvent reads the id, the calendar id and the title by
     * indexes 0, 1 and 2.
     */
    public static final String[] EVENTS_COLUMNS = {
            CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE, CalendarContract.Events.STATUS};
    /**
     * Identity used only when a new calendar has to be created; the lookup in checkCalendarAccount
     * accepts the first calendar of any account.
     */
    private String CALENDARS_NAME = "xiangshuo";
    private String CALENDARS_ACCOUNT_NAME = "calendar@app.example";
    private String CALENDARS_ACCOUNT_TYPE = "com.velmezo.cn";
    private String CALENDARS_DISPLAY_NAME = "享说";

    private Context mContext;
    /**
     * Talk that the next insertCalendar call turns into an event; while it is null, insertCalendar
     * returns false.
     */
    private HomeTalkBaseData mTalkItem;

    public CalendarController(Context context) {
        mContext = context;
    }

    public void setTalkItem(HomeTalkBaseData talkItem) {
        mTalkItem = talkItem;
    }

    /**
     * Returns the first existing calendar id; otherwise it inserts a new calendar and queries
     * again, so the id comes from the provider. Returns -1 when the insert fails.
     */
    private int checkAndAddCalendarAccount(Context context) {
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在日历账户
     */
    private int checkCalendarAccount(Context context) {
        // Queries every calendar, with no projection and no filter.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null, null, null, null);
        try {
            if (cursor == null) { // 查询返回empty，说明没有账户
                return -1;
            }

            int count = cursor.getCount();
            if (count > 0) { //  存在现有账户，取第一个账户的id返回
                cursor.moveToFirst();
                // Uses the first row only, whatever account owns it.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加日历账户，是账户才能够在日历中进行用户可见事件的编辑
     */
    private long addCalendarAccount(Context context) {
        // The insert URI below carries CALLER_IS_SYNCADAPTER plus the account name and type,
        // because the provider accepts new calendars only from a sync adapter.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        // VISIBLE and SYNC_EVENTS set to 1 make this calendar's events show in calendar views.
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri insertUri = Uri.parse(CALENDAR_URL);
        insertUri = insertUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(insertUri, value);
        // Returns the new row id parsed from the returned URI, or -1 when the insert yields no
        // URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    public boolean insertCalendar() {
        if (mTalkItem == null) {
            return false;
        }

        String calendarTitle = getCalendarTitle(mTalkItem.getBookName(), mTalkItem.getTheme());
        long startTime = mTalkItem.getStime();
        // Start is used as epoch milliseconds and maxDuration is scaled by 1000, so a maxDuration
        // of 3600 ends the event 3,600,000 ms (one hour) later.
        long endTime = mTalkItem.getStime() + mTalkItem.getMaxDuration() * 1000;
        // The description is empty rather than null, so the null check in insertCalendarEvent
        // passes.
        return insertCalendarEvent(calendarTitle, "", startTime, endTime);
    }

    public String getCalendarTitle(String bookName, String theme) {
        // For book A and theme B this yields the home_calendar_title string followed by <<A>>，主题：B
        // 讨论; deletion matches on exactly this text.
        return mContext.getString(R.string.home_calendar_title) + "<<" + bookName + ">>，" + "主题：" + theme + " 讨论";
    }

    /**
     * 添加日历事件
     */
    private boolean insertCalendarEvent(String title, String description, long startTime, long endTime) {
        // A missing context or a null title or description stops here, before the provider is
        // touched.
        if (mContext == null || title == null || description == null) {
            return false;
        }
        int currentCalendar = checkAndAddCalendarAccount(mContext);
        if (currentCalendar < 0) {
            return false;
        } else {
            // A start of 0 means now.
            if (startTime == 0) {
                startTime = (Calendar.getInstance().getTimeInMillis());
            }
            try {
                if (endTime == 0) {
                    // An end of 0 gives a one-hour event, 60 * 60 * 1000 = 3,600,000 ms after the
                    // start.
                    endTime = startTime + 60 * 60 * 1000;
                }
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.DTSTART, startTime);
                event.put(CalendarContract.Events.DTEND, endTime);
                event.put(CalendarContract.Events.TITLE, title);
                event.put(CalendarContract.Events.DESCRIPTION, description);
                event.put(CalendarContract.Events.CALENDAR_ID, currentCalendar);
                event.put(CalendarContract.Events.EVENT_LOCATION, CALENDARS_DISPLAY_NAME);
                TimeZone timeZone = TimeZone.getDefault();
                // The provider needs an event time zone for timed events; the device default is
                // used.
                event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                Uri calendarUri = Uri.parse(CALENDAR_EVENT_URL);
                Uri newEvent = mContext.getContentResolver().insert(calendarUri, event);
                if (newEvent == null) {
                    return false;
                } else {
                    long id = ContentUris.parseId(newEvent);
                    // A zero id counts as failure, and no reminder is attached.
                    if (id == 0) {
                        return false;
                    }
                    // 事件提醒的设定
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Reminders.EVENT_ID, id);
                    // 提前2分钟有提醒
                    values.put(CalendarContract.Reminders.MINUTES, 2);
                    // METHOD_ALERT shows the reminder as an on-device alert.
                    values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    Uri reminderUri = mContext.getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), values);
                    // If the reminder insert fails, the event stays in the calendar, but the
                    // method still returns false.
                    if (reminderUri == null) {
                        return false;
                    }
                    id = ContentUris.parseId(reminderUri);
                    if (id == 0) {
                        return false;
                    }
                    return true;
                }
            } catch (Exception e) {
                // Any exception from the provider calls ends here as false.
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Deletes at most one event: the first one starting now or later whose title matches the talk,
     * and only in the calendar the reminders go to.
     */
    public boolean deleteCalendarEvent(String bookName, String theme) {

        Uri url = Uri.parse(CALENDAR_EVENT_URL);
        StringBuffer where = new StringBuffer();
        List<String> selectionArgs = new ArrayList<>();
        where.append(" 1=1 ");

        where.append(" and " + CalendarContract.Events.CALENDAR_ID + "=? ");
        // Restricts the query to the calendar that checkCalendarAccount picks; with no calendar
        // the argument becomes -1 and no row matches.
        selectionArgs.add(Integer.toString(checkCalendarAccount(mContext)));

        where.append(" and " + CalendarContract.Events.DTSTART + " >= ? ");
        // Only events starting now or later are candidates, so past or running events are never
        // removed.
        selectionArgs.add(Long.toString(Calendar.getInstance().getTimeInMillis()));

        Cursor cursor = mContext.getContentResolver().query(url, EVENTS_COLUMNS, where.toString(),
                selectionArgs.toArray(new String[]{}), null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String _id = cursor.getString(cursor.getColumnIndex(EVENTS_COLUMNS[0]));
                String calendarId = cursor.getString(cursor.getColumnIndex(EVENTS_COLUMNS[1]));
                String title = cursor.getString(cursor.getColumnIndex(EVENTS_COLUMNS[2]));
                // Each row's title is compared with the text getCalendarTitle builds for the given
                // book and theme.
                String calendarTitle = getCalendarTitle(bookName, theme);
                if (calendarTitle.equals(title)) {
                    Log.i("xiangshuyan", "equals " + title);

                    String[] proj = {_id};
                    // Deletes by row id, passed as a selection argument.
                    int ret = mContext.getContentResolver().delete(url, CalendarContract.Events._ID + " = ?", proj);
                    if (ret > 0) {
                        return true;
                    }
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Also reached when no title matched or the cursor was null.
        return false;
    }

}
