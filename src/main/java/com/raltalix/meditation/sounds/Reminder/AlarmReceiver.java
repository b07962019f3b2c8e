/*
 * Turns a received broadcast into a meditation reminder notification. It rebuilds an Alarm from
 * the incoming intent, uses its title as the notification text and decodes a downsampled launcher
 * icon as the large image. On Android O and above it first registers a notification channel and
 * builds against it, while older versions set a sound URI on the builder instead. Tapping the
 * notification opens the AlarmMe activity. Any exception is caught and printed, so a failure
 * simply produces no notification.
 */
package com.raltalix.meditation.sounds.Reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.raltalix.meditation.sounds.R;

public class AlarmReceiver extends BroadcastReceiver {

    private final String TAG = "AlarmMe";
    /**
     * The same id is passed to every notify call, so each new reminder replaces the one already
     * showing instead of adding another.
     */
    int notificationId=1;
    Notification.Builder mNotifyBuilder ;
    NotificationManager mNotifyManager;

    public static final String NOTIFICATION_CHANNEL_ID = "com.raltalix.meditation.sounds.reminder";


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Alarm alarm = new Alarm(context);
            alarm.fromIntent(intent);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 decodes at one eighth of the width and height; for example, a
            // 192x192 icon becomes 24x24, which uses 64 times less memory.
            options.inSampleSize = 8;

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher, options);

            mNotifyManager = (NotificationManager)
                    context. getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        "ReminderNotification",
                        importance);
                // Configure the notification channel.
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // On O and above, a notification posted to a channel that has not been registered
                // is not shown, so the channel must exist before notify is called.
                mNotifyManager.createNotificationChannel(mChannel);

                mNotifyBuilder = new Notification.Builder(context,NOTIFICATION_CHANNEL_ID);

                mNotifyBuilder.setContentTitle("It's time for your Meditation - Relax")
                        .setContentText(alarm.getTitle())
                        .setLargeIcon(bm)
                        .setSmallIcon(R.drawable.meditation);

                Intent ii = new Intent(context, AlarmMe.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, ii, 0);

                mNotifyBuilder.setContentIntent(contentIntent);
            }else{
                // Before O there are no channels, so the builder takes no channel id and the sound
                // is set on the notification itself.
                mNotifyBuilder = new Notification.Builder(context);
                mNotifyBuilder.setContentTitle("It's time for your Meditation - Relax")
                        .setContentText(alarm.getTitle())
                        .setLargeIcon(bm)
                        .setSmallIcon(R.drawable.meditation);

                Intent ii = new Intent(context, AlarmMe.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, ii, 0);

                mNotifyBuilder.setSound(Uri.parse("android.resource://com.appworld.meditation.relax/raw/default_alarm"));
                mNotifyBuilder.setContentIntent(contentIntent);
            }



            // Issue the notification.
            mNotifyManager.notify(notificationId, mNotifyBuilder.build());

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
