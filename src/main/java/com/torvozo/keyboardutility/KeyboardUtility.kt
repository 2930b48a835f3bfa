/*
 * Reports the on-screen keyboard's height to Unity and tells Unity when the keyboard shows or
 * hides. The height is computed by reading UnityPlayer's private soft input dialog through
 * reflection and comparing it with the player view's visible frame. The field lookup happens once
 * when the object is first used; if it fails, the height is always 0. Visibility events are
 * registered once through the keyboard visibility library and forwarded to the
 * "NativePluginListener" object.
 */
package com.torvozo.keyboardutility

import android.app.Dialog
import android.graphics.Rect
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.unity3d.player.UnityPlayer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import java.lang.reflect.Field

/**
 * This class streams keyboard events to Unity that allows content above the on-screen keyboard
 * to be repositioned while a form field has focus.
 *
 * The keyboard height is read from UnityPlayer's soft input dialog through reflection.
 */
internal object KeyboardUtility {
    /**
     * Stays uninitialized when the field lookup in init fails, which GetKeyboardHeight checks
     * before reading it.
     */
    private lateinit var softInputField: Field

    init {
        try {
            softInputField = UnityPlayer::class.java.getDeclaredField("mSoftInputDialog")
            // Required because the field is private to UnityPlayer; without it the read in
            // GetKeyboardHeight throws IllegalAccessException.
            softInputField.isAccessible = true
        } catch (e: NoSuchFieldException) {
            Pog.wtf("KeyboardUtility", e)
        }
    }

    @Unity
    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun GetKeyboardHeight(): Int {
        if (!::softInputField.isInitialized) return 0
        val player = UnityApplication.mUnityPlayer
        // Returns 0 when no soft input dialog exists yet (the field is null) or it holds something
        // other than a Dialog.
        val inputDialog = softInputField[player] as? Dialog ?: return 0
        val dialogWindow = inputDialog.window ?: return 0

        val rootView = player.view ?: return 0

        val rootHeight = dialogWindow.decorView.height

        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val rootVisibleHeight = rect.height()

        // For example, a visible frame 1200 pixels tall and a dialog decor view 400 pixels tall
        // give 800.
        return rootVisibleHeight - rootHeight
    }

    /**
     * Set before the coroutine runs, so the listener is registered at most once, even if
     * registration throws.
     */
    private var listeningToEvents = false

    @Unity
    @JvmStatic
    fun ensureListeningToEvents() {
        if (listeningToEvents) {
            return
        }
        listeningToEvents = true

        UnityApplication.unityActivity.lifecycleScope.launch {
            try {
                KeyboardVisibilityEvent.setEventListener(UnityApplication.unityActivity) { shown ->
                    if (shown) {
                        UnityApplication.sendMessage("NativePluginListener", "KeyboardWillShow")
                    } else {
                        UnityApplication.sendMessage("NativePluginListener", "KeyboardDidHide")
                    }
                }
            } catch (e: Exception) {
                // This message means the activity's window is not resized for the keyboard, so it
                // is only logged; any other failure goes to Unity as a plugin warning.
                if (e.message?.contains("SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized") == true) {
                    Pog.w("KeyboardUtility", e)
                } else {
                    UnityApplication.reportPluginWarning(e)
                }
            }
        }
    }
}
