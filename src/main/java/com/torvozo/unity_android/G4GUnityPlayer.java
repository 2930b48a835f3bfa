/*
 * A Unity player whose only change is to the soft-keyboard request: it notifies the plugin
 * listener first and then asks Unity to show the keyboard.
 */
package com.torvozo.unity_android;

import android.content.Context;

import com.torvozo.util.UnityApplication;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public final class G4GUnityPlayer extends UnityPlayer {
    public G4GUnityPlayer(Context context) {
        super(context);
    }

    public G4GUnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context, lifecycleEvents);
    }

    @Override
    public void showSoftInput(String initialText, int keyboardType, boolean autocorrection, boolean multiline, boolean secure, boolean alert, String placeholder, int characterLimit, boolean hideInput, boolean fullscreen) {
        // The message is sent before the call to super, so the listener learns a keyboard is
        // coming before Unity starts to show it.
        UnityApplication.sendMessageToPluginListener("KeyboardWillShowExpected");
        // Every argument is passed through unchanged, so Unity's own keyboard behaviour stays the
        // same.
        super.showSoftInput(initialText, keyboardType, autocorrection, multiline, secure, alert, placeholder, characterLimit, hideInput, fullscreen);
    }
}
