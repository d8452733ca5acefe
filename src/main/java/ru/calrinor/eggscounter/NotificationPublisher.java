/*
 * Turns an alarm broadcast into a system notification. The intent's action string is read as an
 * index into the existed list of EggsAlarms, which is loaded from the private "EggsAlarms" shared
 * preferences on every broadcast. An action that is not an integer, or that falls outside the
 * list, ends the method with nothing posted. Otherwise the alarm's title and description become
 * the notification text, and tapping it opens AndroidLauncher in a fresh task. On API 26+ the
 * CHANNEL_ID channel is registered before posting, because the builder targets it.
 */
package ru.calrinor.eggscounter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.badlogic.gdx.backends.android.AndroidPreferences;

import ru.calrinor.eggscounter.objects.MyAlarm;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * These values name the channel that createNotificationChannel registers and that the builder
     * posts to; they are static but not final.
     */
    public static String CHANNEL_ID = "Poultry Channel ID";
    public static String CHANNEL_NAME = "Poultry Assistant";
    public static String CHANNEL_DESCRIPTION = "Poultry Notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService (Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // On API 26+ a channel with id "default" is registered here as well; the notification
            // built below is posted to CHANNEL_ID, not to this channel.
            NotificationChannel mChannel = new NotificationChannel("default", "Poultry Assistant", importance);
            mChannel.setDescription("Poultry Notifications");

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        EggsAlarms alarms = new EggsAlarms (new AndroidPreferences(context.getSharedPreferences("EggsAlarms", Context.MODE_PRIVATE)));
        int alarmId;
        try {
            // Integer.parseInt also throws NumberFormatException for a null action, so intents
            // with no action fall into the catch and return.
            alarmId = Integer.parseInt(intent.getAction ());
            // Range check against the freshly loaded list: an index equal to the list size or a
            // negative one is ignored rather than causing an IndexOutOfBoundsException.
            if (alarmId < 0 || alarmId >= alarms.getExisted ().size()) return;
        } catch (NumberFormatException e) {
            return;
        }

        // Every element of the existed list is taken to be a MyAlarm.
        final MyAlarm myAlarm = alarms.getExisted ().get (alarmId);
        // Must run before notify(): on API 26+ a notification whose channel is not registered is
        // not shown.
        createNotificationChannel(context);

        Intent launchIntent = new Intent(context, AndroidLauncher.class);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK drops
        // any existing task so the launcher starts fresh.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and flags 0 are the same for every alarm, so all notifications share one
        // PendingIntent that opens the launcher.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                launchIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(myAlarm.getTitle())
                .setContentText(myAlarm.getDescription())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (notificationManager != null) {
            // The alarm index doubles as the notification id, so a second firing of the same alarm
            // replaces its earlier notification instead of stacking.
            notificationManager.notify(alarmId, builder.build());
        }
    }

    private void createNotificationChannel(Context context) {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = CHANNEL_NAME;
            String description = CHANNEL_DESCRIPTION;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
