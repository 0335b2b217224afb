// Stand-in for Firebase Cloud Messaging's service (push messaging needs Google's servers and is not
// rebuilt here): only the members the app's messaging service overrides. It delivers nothing by
// itself; whoever plays the push host hands a message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called with each message that the push host delivers. */
    public void onMessageReceived(RemoteMessage message) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
