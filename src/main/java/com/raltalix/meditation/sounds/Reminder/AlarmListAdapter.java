/*
 * Backs the reminder ListView and owns both the saved reminders and their system alarms. The
 * constructor reads every saved reminder into mList and arms each one. add assigns the next id,
 * writes its keys and the new count, appends it and arms it. getView shows the title and the time.
 * Ids are handed out as mList.size() and this class only appends, so a reminder's id always equals
 * its list position.
 */
package com.raltalix.meditation.sounds.Reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The reminders of AlarmMe. They are kept in the "alarms" SharedPreferences so they outlive a
 * reboot: "count" reminders, reminder i under "title_i", "hour_i" and "minute_i", its id being i.
 * Constructing the adapter arms every saved reminder again, which is what BootCompletedReceiver
 * relies on.
 */
public class AlarmListAdapter extends BaseAdapter {

    private static final String PREFS_NAME = "alarms";

    private Context mContext;
    private SharedPreferences mPrefs;
    private ArrayList<Alarm> mList = new ArrayList<>();

    public AlarmListAdapter(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A failure while loading ends the loop but keeps the reminders already read and armed;
        // the adapter stays usable.
        try {
            int count = mPrefs.getInt("count", 0);
            for (int i = 0; i < count; i++) {
                Alarm alarm = new Alarm(context);
                alarm.setId(i);
                alarm.setTitle(mPrefs.getString("title_" + i, ""));
                alarm.setTime(mPrefs.getInt("hour_" + i, 0), mPrefs.getInt("minute_" + i, 0));
                mList.add(alarm);
                arm(alarm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the reminder under the next id, arms it and shows it in the list.
     */
    public void add(Alarm alarm) {
        // The next id is the current size: after three loaded reminders (ids 0-2) the new one gets
        // id 3 and count becomes 4, so the constructor's 0..count-1 loop finds it after a restart.
        int id = mList.size();
        alarm.setId(id);
        mPrefs.edit()
                .putString("title_" + id, alarm.getTitle())
                .putInt("hour_" + id, alarm.getHour())
                .putInt("minute_" + id, alarm.getMinute())
                .putInt("count", id + 1)
                .apply();
        mList.add(alarm);
        try {
            arm(alarm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Broadcasts the reminder to AlarmReceiver every day at its time, starting with its next
     * occurrence. The id is the request code, so re-arming a reminder replaces its earlier alarm.
     */
    private void arm(Alarm alarm) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        alarm.toIntent(intent);
        // FLAG_UPDATE_CURRENT swaps in the new extras, so a re-armed reminder delivers its latest
        // title and time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Keeps today's date and changes only the time of day: at 14:00 a 09:30 reminder becomes
        // today 09:30, which has passed, so it is pushed to tomorrow 09:30, while an 18:00
        // reminder stays today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already passed today starts tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device; INTERVAL_DAY repeats every 24
        // hours after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Locale.US keeps ASCII digits whatever the device locale; %02d pads, so 7 and 5 show as
        // 07:05.
        Alarm alarm = mList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(alarm.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                String.format(Locale.US, "%02d:%02d", alarm.getHour(), alarm.getMinute()));
        return convertView;
    }
}
