package com.torvozo.webview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.torvozo.util.Pog;
import com.torvozo.util.RandomKt;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import kotlin.jvm.internal.IntCompanionObject;

/**
 * Copies WebView touches into a queue that Unity drains; onTouch always returns false so the
 * WebView still handles every touch.
 */
@SuppressLint("ClickableViewAccessibility")
public final class ForwardWebViewTouches implements View.OnTouchListener {
  public static final String TAG = "WebViewTouches";

  private static WebView currentWebView;

  private static boolean listenForTouches;

  /**
   * Filled on the UI thread and polled by dequeueTouchEvents, which may run on another thread.
   */
  private static ConcurrentLinkedQueue<Touch> touchEvents = new ConcurrentLinkedQueue<>();

  public static final Companion Companion = new Companion();

  /**
   * Android reuses pointer ids across gestures, so each new touch gets a fresh random id that
   * stays fixed until it ends or is canceled.
   */
  private Map<Integer, Integer> activePointersUniqueIds = new LinkedHashMap<>();

  @Unity
  public static final void setListening(boolean value) {
    Companion.setListening(value);
  }

  @Unity
  public static final int dequeueTouchEvents(ByteBuffer output) throws IOException {
    return Companion.dequeueTouchEvents(output);
  }

  public static final class Companion {
    private Companion() {}

    public static final void replaceWebView(WebView webView) {
      if (webView == null) {
        if (currentWebView != null) {
          currentWebView.setOnTouchListener(null);
        }
        currentWebView = null;
      } else {
        // A new listener per WebView starts with an empty pointer map.
        webView.setOnTouchListener(new ForwardWebViewTouches());
        currentWebView = webView;
      }
      Pog.INSTANCE.i(TAG, "replaceWebView " + webView);
    }

    @Unity
    public final void setListening(boolean value) {
      // Runs on the UI thread, where onTouch also runs, so the flag change and the clear never
      // interleave with a touch being queued.
      UnityApplication.getUnityActivity().runOnUiThread(() -> {
        if (listenForTouches != value) {
          if (value) {
            touchEvents.clear(); // avoid any old leftovers
          }
          listenForTouches = value;
        }
      });
    }

    @Unity
    public final int dequeueTouchEvents(ByteBuffer output) throws IOException {
      // Writes from the buffer's start on every call; returns bytes written, 0 when the queue is
      // empty.
      output.rewind();
      Touch touchEvent = touchEvents.poll();
      if (touchEvent == null) return 0;
      MessagePack.PackerConfig config = MessagePack.DEFAULT_PACKER_CONFIG;
      byte[] packedTouchEvents;
      try (MessageBufferPacker packer = config.newBufferPacker()) {
        do {
          touchEvent.pack(packer);
          touchEvent = touchEvents.poll();
        } while (touchEvent != null);
        packedTouchEvents = packer.toByteArray();
      }
      // The events were already polled, so when they don't fit they are dropped, not kept for the
      // next call.
      if (packedTouchEvents.length > output.remaining()) {
        UnityApplication.INSTANCE.reportPluginWarning("too many touch events were queued up, cannot write " + packedTouchEvents.length + " to buffer with " + output.remaining() + " bytes remaining");
        return 0;
      } else {
        output.put(packedTouchEvents);
        return packedTouchEvents.length;
      }
    }
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    if (!(v instanceof WebView)) return false;
    if (!listenForTouches) return false;

    // Raw minus local gives the view's screen offset. Example: view at y 200, local y 30, raw 230,
    // offset 200.
    float offsetX = event.getRawX() - event.getX();
    float offsetY = event.getRawY() - event.getY();

    int numPointers = event.getPointerCount();
    for (int pointerIndex = 0; pointerIndex < numPointers; pointerIndex++) {
      int pointerId = event.getPointerId(pointerIndex);
      Integer uniqueId = activePointersUniqueIds.get(pointerId);
      if (uniqueId == null) {
        uniqueId = RandomKt.random(IntCompanionObject.INSTANCE, Integer.MAX_VALUE);
        activePointersUniqueIds.put(pointerId, uniqueId);
      }
      TouchPhase phase;
      // Cancel applies to every pointer, not only the action index.
      if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
        phase = TouchPhase.Canceled;
      } else if (pointerIndex == event.getActionIndex()) {
        phase = TouchPhase.Companion.fromAndroidAction(event.getActionMasked());
      } else {
        phase = TouchPhase.Moved;
      }

      float x = event.getX(pointerIndex) + offsetX;
      float y = event.getY(pointerIndex) + offsetY;
      Touch touch = new Touch(uniqueId, phase, x, y);

      touchEvents.offer(touch);
      // Freeing the id lets the next touch with this pointer id get a new unique id.
      if (touch.getPhase() == TouchPhase.Ended || touch.getPhase() == TouchPhase.Canceled) {
        activePointersUniqueIds.remove(pointerId);
      }
    }
    return false;
  }
}
