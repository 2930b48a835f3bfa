// Stand-in for the Firebase C++ SDK's MessageForwardingService (not served on Maven Central), which
// hands the message of a tapped push notification to the game's native messaging listener. Plain:
// it logs the message id and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.i("MessageForwardingService", intent.getAction() + " " + intent.getStringExtra("google.message_id"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
