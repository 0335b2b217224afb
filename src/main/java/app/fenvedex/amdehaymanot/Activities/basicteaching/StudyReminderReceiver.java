/*
 * On each broadcast, makes sure the reminder channel exists and then posts a high-priority
 * notification whose tap opens BasicTeachingMainActivity in a fresh task. Every post uses the same
 * id, so a new reminder replaces an earlier one still showing instead of stacking.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class StudyReminderReceiver extends BroadcastReceiver {
    /**
     * Must match between the channel and the builder; from Android O on, a notification posted to
     * a channel that doesn't exist is not shown.
     */
    private static final String CHANNEL_ID = "study_reminder_channel";
    private static final int NOTIFICATION_ID = 123;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before every post. Creating a channel that already exists leaves the user's
        // settings for it in place.
        createNotificationChannel(context);

        Intent notificationIntent = new Intent(context, BasicTeachingMainActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TASK drops
        // the task's existing activities, so the activity starts with no saved state and shows the
        // home tab.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // From Android S on, a mutability flag is required. With request code 0 and
        // FLAG_UPDATE_CURRENT, every reminder reuses one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle("Study Plan Reminder")
                .setContentText("መሰረታዊ የቤ/ክ ትምህርቶትን የጥናት እቅድዎን ለመቀጠል አይርሱ።")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // On newer Android versions notify throws SecurityException when the notification
        // permission is not granted. The reminder is then dropped and the receiver returns
        // normally.
        try {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void createNotificationChannel(Context context) {
        // Channels exist only from Android O; below that, the builder's priority alone sets how
        // prominent the notification is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Study Reminders", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("መሰረታዊ የቤ/ክ ትምህርቶትን የጥናት እቅድዎን ለመቀጠል አይርሱ።");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
