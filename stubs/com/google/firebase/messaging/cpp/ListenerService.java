// Stand-in for the Firebase C++ SDK's messaging service (com.google.firebase.messaging.cpp.ListenerService),
// which hands messages on to the native Firebase app; that native part is not here. This plain
// FirebaseMessagingService subclass only logs each message it is handed.
package com.google.firebase.messaging.cpp;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("FIREBASE_LISTENER", "message from " + message.getFrom() + ": " + message.getData());
    }
}
