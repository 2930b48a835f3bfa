package com.torvozo.keyboardutility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Display;
import android.view.View;

import com.torvozo.deviceinfo.PlayerTestActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

// A sandbox of its own (the instrumented class only sets it apart): Unity's player and the
// keyboard listener are found once a process, and this test needs its own player activity.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torvozo.keyboardutility.KeyboardUtility")
public class KeyboardUtilityTest {
    /**
     * The soft keyboard takes the bottom of the screen: the window's visible frame (the display
     * here) shrinks while the window keeps its height, until the next layout.
     */
    private static void keyboardCovers(View decor, int height) {
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w400dp-h" + (700 - height) + "dp");
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void reportsKeyboardHeightAndVisibility() throws Exception {
        PlayerTestActivity activity = Robolectric.buildActivity(PlayerTestActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        View decor = activity.getWindow().getDecorView();
        assertEquals(0, KeyboardUtility.GetKeyboardHeight());

        KeyboardUtility.ensureListeningToEvents();
        shadowOf(Looper.getMainLooper()).idle();
        activity.mUnityPlayer.showSoftInput("", 0, false, false, false, false, "", 0, false, false);
        keyboardCovers(decor, 300);
        assertEquals(400, KeyboardUtility.GetKeyboardHeight());
        activity.mUnityPlayer.hideSoftInput();
        keyboardCovers(decor, 0);
        assertEquals("[NativePluginListener.KeyboardWillShow(), NativePluginListener.KeyboardDidHide()]",
                UnityPlayer.sentMessages.toString());
    }
}
