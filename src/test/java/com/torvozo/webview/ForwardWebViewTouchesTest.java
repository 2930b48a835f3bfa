/*
 * Checks that touches on the UniWebView named through ChangedWebViewListener are queued by
 * ForwardWebViewTouches and packed with MessagePack into a buffer that Unity drains. A single
 * ACTION_DOWN packs to one four-element array that holds the Began phase and the x and y. After
 * another view is named, touches on the first are dropped while those on the second are queued.
 */
package com.torvozo.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dralanix.uniwebview.ChangedWebViewListener;
import com.dralanix.uniwebview.UniWebView;
import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForwardWebViewTouchesTest {
    private static void touch(UniWebView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, as for a fresh press; the last argument is the
        // meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void forward(String name) {
        ChangedWebViewListener.setUniWebView(name, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void namedWebViewTouchesArePackedForUnityAndAReplacedViewStops() throws Exception {
        BestFullscreenActivity activity = Robolectric.buildActivity(BestFullscreenActivity.class).create().get();
        UnityPlayer.currentActivity = activity;
        UniWebView first = new UniWebView(activity, "first");
        UniWebView second = new UniWebView(activity, "second");
        forward("first");
        ForwardWebViewTouches.setListening(true);
        shadowOf(Looper.getMainLooper()).idle();

        touch(first, MotionEvent.ACTION_DOWN, 10f, 20f);
        ByteBuffer out = ByteBuffer.allocate(256);
        // The return value is the number of bytes written, so the unpacker reads only that much of
        // the array.
        int written = ForwardWebViewTouches.dequeueTouchEvents(out);
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(out.array(), 0, written);
        assertEquals(4, unpacker.unpackArrayHeader());
        // The first element is read past unchecked; the test pins only the phase and the
        // coordinates.
        unpacker.unpackInt();
        assertEquals(TouchPhase.Began.getTouchPhase(), unpacker.unpackInt());
        assertEquals(10f, unpacker.unpackFloat(), 0f);
        assertEquals(20f, unpacker.unpackFloat(), 0f);
        assertEquals(false, unpacker.hasNext());

        forward("second");
        touch(first, MotionEvent.ACTION_UP, 10f, 20f);
        assertEquals(0, ForwardWebViewTouches.dequeueTouchEvents(ByteBuffer.allocate(256)));
        touch(second, MotionEvent.ACTION_DOWN, 1f, 2f);
        assertEquals(true, ForwardWebViewTouches.dequeueTouchEvents(ByteBuffer.allocate(256)) > 0);
    }
}
