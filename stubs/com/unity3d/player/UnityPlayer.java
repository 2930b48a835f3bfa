// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine is the
// host of this project and is not rebuilt: this plain FrameLayout keeps the members that the
// project calls, and records every UnitySendMessage so that runs and tests can read what the
// Java side sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** One message that the Java side sent to a Unity game object. */
    public static final class Message {
        public final String gameObject, method, message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    public static Activity currentActivity;
    /** Every message sent, oldest first. */
    public static final List<Message> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private final IUnityPlayerLifecycleEvents lifecycleEvents;
    /** Unity's own soft-input dialog while its keyboard is shown (read by reflection). */
    private Dialog mSoftInputDialog;

    public UnityPlayer(Context context) {
        this(context, null);
    }

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        if (context instanceof Activity) currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Message m = new Message(gameObject, method, message);
        sentMessages.add(m);
        Log.i("Unity", "UnitySendMessage " + m);
    }

    public View getView() {
        return this;
    }

    public void addViewToPlayer(View view, boolean onTop) {
        if (onTop) addView(view); else addView(view, 0);
    }

    public void resume() {}

    public void pause() {}

    public void destroy() {
        removeAllViews();
    }

    /** Ends the game: the engine calls its host's onUnityPlayerQuitted. */
    public void quit() {
        if (lifecycleEvents != null) lifecycleEvents.onUnityPlayerQuitted();
    }

    public void lowMemory() {}

    public void windowFocusChanged(boolean hasFocus) {}

    public void configurationChanged(Configuration configuration) {}

    public void newIntent(Intent intent) {}

    public boolean displayChanged(int displayId, Surface surface) {
        return true;
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void showSoftInput(String initialText, int keyboardType, boolean autocorrection, boolean multiline,
                              boolean secure, boolean alert, String placeholder, int characterLimit,
                              boolean hideInput, boolean fullscreen) {
        mSoftInputDialog = new Dialog(getContext());
    }

    public void hideSoftInput() {
        mSoftInputDialog = null;
    }
}
