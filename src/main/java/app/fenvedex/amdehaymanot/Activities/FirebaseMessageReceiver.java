/*
 * Handles each incoming push message in one pass. It first saves the optional articles payload,
 * then makes sure the notification channel exists, then posts a notification built from the
 * message's title and body. The stored string and the notification are independent: a message with
 * articles but no title still updates storage, and a message without articles still notifies.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.fenvedex.amdehaymanot.R;

/**
 * The app's push messaging service. A message's "articles" data is stored where
 * MainActivityArticles reads it (DATA_PREFERENCE, key "articles"), and its title and body are shown
 * on the articles channel; tapping the notification opens MainActivityArticles.
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A message without articles keeps what was stored before.
        if (data.containsKey("articles")) {
            getSharedPreferences("DATA_PREFERENCE", Context.MODE_PRIVATE).edit()
                    .putString("articles", data.get("articles")).apply();
        }

        // The same channel id is used both to create the channel and to build the notification, so
        // the two must match.
        String channelId = getString(R.string._notification_channel_id);
        // Channels exist only from Android 8; below that the builder's priority alone sets how
        // prominent the notification is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Created only when missing, so later messages reuse the existing channel rather than
            // registering it again.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        getString(R.string._notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }

        Intent intent = new Intent(this, MainActivityArticles.class);
        // CLEAR_TOP removes any activities above an existing MainActivityArticles in the task, so
        // the tap lands on the articles screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every message.
        // FLAG_IMMUTABLE gives the mutability flag that Android 12+ requires.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Without notification permission (Android 13+), notify throws SecurityException.
        try {
            // The fixed id 0 means each new message replaces the previous notification instead of
            // adding another.
            NotificationManagerCompat.from(this).notify(0, builder.build());
        } catch (SecurityException e) {
            // A denied permission only loses the notification; the articles were already saved
            // above.
            e.printStackTrace();
        }
    }
}
