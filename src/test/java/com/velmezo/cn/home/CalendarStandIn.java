/*
 * A ContentProvider kept in an in-memory SQLite database answers the calendar provider's calls
 * under Robolectric, so the calendar code under test has a provider to write to. install registers
 * it under CalendarContract.AUTHORITY, and onCreate builds the calendars, events and reminders
 * tables. Each insert, query, update and delete takes its table from the URI's first path segment.
 * Tests then read the rows back through count.
 */
package com.velmezo.cn.home;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * Stands for the system calendar provider (authority com.android.calendar) under Robolectric: the
 * calendars, events and reminders tables CalendarController writes, in an in-memory SQLite database.
 */
public class CalendarStandIn extends ContentProvider {
    /**
     * Set by onCreate. Every other method uses it, so the provider must be created first, which
     * setupContentProvider does.
     */
    private SQLiteDatabase mDb;

    public static CalendarStandIn install() {
        return Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory, so each install starts with empty
        // tables.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name, account_name, account_type,"
                + " calendar_displayName, visible, calendar_color, calendar_access_level, sync_events,"
                + " calendar_timezone, ownerAccount, canOrganizerRespond)");
        // The INTEGER affinity on dtstart and dtend lets text arguments such as "" + stime compare
        // equal to the stored numbers.
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title,"
                + " description, dtstart INTEGER, dtend INTEGER, eventLocation, eventTimezone, eventStatus)");
        mDb.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes, method)");
        return true;
    }

    /** Rows of a table that match the selection. */
    public long count(String table, String selection, String... args) {
        // A null selection counts every row of the table.
        return DatabaseUtils.queryNumEntries(mDb, table, selection, args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mDb.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insertOrThrow(uri.getPathSegments().get(0), null, values);
        // Any query parameters are dropped and the new row id is appended, so an insert into
        // calendars that gets id 7 answers .../calendars/7.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the first segment is read, so an id on the URI does not narrow the delete. The
        // selection alone does.
        return mDb.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // As with delete, only the selection limits which rows change.
        return mDb.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
