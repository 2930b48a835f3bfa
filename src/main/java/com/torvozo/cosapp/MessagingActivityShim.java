/*
 * Static helpers for ExtendedPlayerActivity. onNewIntent forwards intents carrying a message id to
 * the Firebase MessageForwardingService and makes the intent the activity's current one. onCreate
 * quits the activity's existing UnityPlayer and clears the field.
 */
package com.torvozo.cosapp;

import android.content.Intent;
import android.os.BaseBundle;

import com.unity3d.player.UnityPlayer;

final class MessagingActivityShim {
  public MessagingActivityShim() {}

  public static void onNewIntent(ExtendedPlayerActivity activity, Intent intent)
    throws ClassNotFoundException {
    BaseBundle extras = intent.getExtras();
    if (extras != null) {
      // Forwarding needs an id: google.message_id, else the message_id fallback.
      String messageId = extras.getString("google.message_id");
      if (messageId == null) {
          messageId = extras.getString("message_id");
      }

      // Forward messages to the Firebase messaging service.
      if (messageId != null) {
        String androidClassName = "com.google.firebase.messaging.MessageForwardingService";
        // The class is loaded by name, so if it is absent the ClassNotFoundException reaches the
        // caller.
        Class<?> androidClass = Class.forName(androidClassName);
        Intent myIntent = new Intent(activity, androidClass);
        myIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        myIntent.putExtras(intent);
        myIntent.setData(intent.getData());
        activity.startService(myIntent);
      }

      // Runs for every intent that has extras, forwarded or not; an intent without extras is never
      // set.
      activity.setIntent(intent);
    }
  }

  public static void onCreate(ExtendedPlayerActivity activity) {
    UnityPlayer unityPlayer = activity.mUnityPlayer;
    if (unityPlayer != null) {
      // Quitting before nulling the field leaves no live player behind.
      unityPlayer.quit();
      activity.mUnityPlayer = null;
    }
  }
}
