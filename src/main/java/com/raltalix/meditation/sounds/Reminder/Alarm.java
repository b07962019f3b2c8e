/*
 * Carries one daily reminder as plain fields and converts it to and from intent extras. toIntent
 * writes id, title, hour and minute under four fixed keys, and fromIntent reads them back with the
 * same keys, so extras written by one are read unchanged by the other. The title starts as an
 * empty string, and the numbers start at 0.
 */
package com.raltalix.meditation.sounds.Reminder;

import android.content.Context;
import android.content.Intent;

/**
 * One daily reminder: an id, a title and a time of day. The same fields travel as extras of the
 * alarm broadcast that AlarmReceiver gets.
 */
public class Alarm {

    /**
     * The package-name prefix keeps these keys apart from unprefixed extras; renaming one would
     * stop fromIntent finding values in alarms already armed under the old key.
     */
    private static final String EXTRA_ID = "com.raltalix.meditation.sounds.Reminder.ID";
    private static final String EXTRA_TITLE = "com.raltalix.meditation.sounds.Reminder.TITLE";
    private static final String EXTRA_HOUR = "com.raltalix.meditation.sounds.Reminder.HOUR";
    private static final String EXTRA_MINUTE = "com.raltalix.meditation.sounds.Reminder.MINUTE";

    private int mId;
    /**
     * Starts empty rather than null, so getTitle returns null only if setTitle was given null.
     */
    private String mTitle = "";
    private int mHour;
    private int mMinute;

    /**
     * The callers hand in their context; the reminder itself needs nothing from it.
     */
    public Alarm(Context context) {
    }

    /**
     * Reads the reminder from the alarm broadcast's extras; missing extras keep their defaults.
     */
    public void fromIntent(Intent intent) {
        // Numeric extras fall back to 0, so an intent carrying none of them reads as id 0 at
        // 00:00.
        mId = intent.getIntExtra(EXTRA_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) {
            mTitle = title;
        }
        mHour = intent.getIntExtra(EXTRA_HOUR, 0);
        mMinute = intent.getIntExtra(EXTRA_MINUTE, 0);
    }

    /**
     * Writes the reminder into the extras of the given intent and returns that intent.
     */
    public Intent toIntent(Intent intent) {
        intent.putExtra(EXTRA_ID, mId);
        intent.putExtra(EXTRA_TITLE, mTitle);
        intent.putExtra(EXTRA_HOUR, mHour);
        intent.putExtra(EXTRA_MINUTE, mMinute);
        return intent;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    /**
     * Hour of day 0-23 and minute 0-59, as TimePickerDialog gives them.
     */
    public void setTime(int hour, int minute) {
        // Stored as given, without range checks.
        mHour = hour;
        mMinute = minute;
    }
}
