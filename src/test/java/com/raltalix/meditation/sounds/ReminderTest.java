/*
 * Drives the reminder screen end to end under Robolectric. Two reminders are added through the
 * title field and the time picker. The test then checks the list rows and the daily wake-up alarms
 * armed for them. It also checks the notification the alarm receiver posts and the screen that
 * notification opens. Last, it checks that the boot receiver re-arms the same alarms after all of
 * them were cancelled. addReminder computes each expected trigger time, and armedAlarms validates
 * every scheduled alarm before returning the sorted trigger times that the test compares against.
 */
package com.raltalix.meditation.sounds;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.raltalix.meditation.sounds.Reminder.AlarmMe;
import com.raltalix.meditation.sounds.Reminder.AlarmReceiver;
import com.raltalix.meditation.sounds.Reminder.BootCompletedReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestBase {

    /** Types the title, taps add and sets the time in the picker; returns the expected first trigger. */
    private long addReminder(AlarmMe screen, String title, int hoursFromNow) {
        // The expected trigger is now shifted by hoursFromNow, at minute 15 with seconds and
        // millis cleared, because the picker below is given only an hour and a minute.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        at.set(Calendar.MINUTE, 15);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ((EditText) screen.findViewById(R.id.alarm_title)).setText(title);
        screen.findViewById(R.id.alarm_add).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirm click posted to it, so the list and the
        // alarms are settled before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Worked example at 10:40: +2 gives 12:15 today, still ahead, so it is kept. -2 gives
        // 08:15, already past, so one day is added and the expected trigger is 08:15 tomorrow.
        if (hoursFromNow < 0) {
            at.add(Calendar.DAY_OF_MONTH, 1); // passed today: next is tomorrow
        }
        return at.getTimeInMillis();
    }

    /**
     * Fails the test unless every scheduled alarm is an RTC_WAKEUP that repeats every INTERVAL_DAY
     * and targets AlarmReceiver. Sorting makes the returned trigger list independent of the order
     * in which the app armed the alarms.
     */
    private List<Long> armedAlarms(AlarmManager alarms) {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(AlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    @Test
    public void dailyReminderIsArmedNotifiesAndSurvivesReboot() throws Exception {
        AlarmMe screen = Robolectric.buildActivity(AlarmMe.class).setup().get();
        // later lies about two hours ahead today, while tomorrow lies about 22 hours ahead, so the
        // sorted alarm list must read [later, tomorrow].
        long later = addReminder(screen, "Evening sit", 2);
        long tomorrow = addReminder(screen, "Morning sit", -2);
        ListView list = screen.findViewById(R.id.alarm_list);
        // The rows must keep the order in which the reminders were added, judged by the first text
        // of each row.
        assertEquals(Arrays.asList("Evening sit", "Morning sit"),
                Arrays.asList(texts(list.getChildAt(0)).get(0), texts(list.getChildAt(1)).get(0)));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(Arrays.asList(later, tomorrow), armedAlarms(alarms));

        // Picks the evening reminder's alarm by its trigger time. Its saved intent is then
        // delivered straight to a new AlarmReceiver, as the system would do when the alarm fires.
        ScheduledAlarm evening = null;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == later) {
                evening = alarm;
            }
        }
        new AlarmReceiver().onReceive(context, shadowOf(evening.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification note = posted.get(0);
        assertEquals("It's time for your Meditation - Relax", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Evening sit", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the notification's content intent must start AlarmMe.
        note.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmMe.class.getName(), opened.getComponent().getClassName());

        // All alarms are cleared first, so the comparison below only passes if the boot broadcast
        // re-arms both reminders with their original trigger times.
        alarms.cancelAll();
        new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Arrays.asList(later, tomorrow), armedAlarms(alarms));
    }
}
