/*
 * Android View backing a web view slot that is driven from native code. A static block loads the
 * native library, and globalInit stores the activity and timing defaults; call it before creating
 * views, because each instance copies the default interval when it is constructed. Before HTML is
 * loaded, patchHTML splices the text from WebViewEnv.get into it, and the load and unload methods
 * reset the view's render flags. On unload, the slot's ad state bits are cleared through the
 * native changeState. The view is transparent and never consumes touches or clicks.
 */
package com.eltetor.ingame.webview;

import kotlin.jvm.internal.Intrinsics;

import android.animation.TimeAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The WebView class JNI API
 */
public class IGWebView extends View {

    public static final String TAG = "Eltetor/IGWV";

    /**
     * Set by globalInit and shared by every view in the process, not held per instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity sActivity;

    public static int sLastUpdatedWebViewID;

    /**
     * Counts HTML loads: xLoadHTML adds one on each call, and nothing in this class resets it.
     */
    public static long sHTMLReqAlloc;

    public static TimeAnimator sTimeAnim;

    /**
     * Read once per instance when autoUpdateInterval_ms is initialized, so only views built after
     * globalInit get the configured value; views built earlier keep 0.
     */
    public static int sDefaultAutoUpdateInterval_ms;
    /**
     * Stays 10000 until globalInit replaces it.
     */
    public static int sTimeout_ms = 10000;
    
    public static void tCreateWebView(final int id) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "tCreateWebView"));
    }

    public static void createWebView(final int id, final long reqID) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "createWebView"));
    }

    public static void globalInit(Activity activity, int autoUpdateInterval_ms, int timeout_ms) {
        sActivity = activity;
        sDefaultAutoUpdateInterval_ms = autoUpdateInterval_ms;
        sTimeout_ms = timeout_ms;

        // The runnable is queued rather than run inline, so setUserAgent runs after globalInit
        // returns, even when globalInit itself runs on the main thread.
        postToUIThread(new Runnable() {
            @Override
            public void run() {
                setUserAgent("");
            }
        });
    }

    public static void tUnload(final int id) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "tUnload"));
    }

    public static void tRenderFrame(final int id) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "tRenderFrame"));
    }

    public static void tLoadHTML(final int id, final int width, final int height, final String title) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "tLoadHTML"));
    }

    public static void tLoadURL(final int id, final int width, final int height, final String url) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "tLoadURL"));
    }

    public static void setAutoUpdateInterval(final int id, final int ms) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "setAutoUpdateInterval"));
    }

    public static void updateBitmap(final int id) {
        Log.d(TAG, String.format("%s - G4G removed implementation", "updateBitmap"));
    }

    static {
        // Runs once at class initialization, before any native method can be reached; if the
        // library cannot be found, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("eltetor-sdk-ingame-webview");
    }

    // Inserts the environment snippet before </head, else before </body, else joins it to the document
    public static String patchHTML(String html) {
        // WebViewEnv decodes the snippet once and caches it, so repeated loads reuse the same
        // string.
        String patch = WebViewEnv.get();
        // String.replace swaps every occurrence, so a page containing "</head" twice gets the
        // snippet twice; the checks below detect a match by comparing lengths.
        String patched_html = html.replace("</head", patch + "</head");

        // For "<p>x</p></body>", the head replace changes nothing, the lengths stay equal, and the
        // snippet is placed before "</body".
        if(patched_html.length() == html.length()){ patched_html = html.replace("</body", patch + "</body"); }
        // Used when there is no closing head or body tag. The argument order to Intrinsics.stringPlus
        // depends on whether the text contains "DOCTYPE", and that check is case-sensitive.
        if(patched_html.length() == html.length()){ if(html.contains("DOCTYPE")) { patched_html = Intrinsics.stringPlus(html, patch); } else { patched_html = Intrinsics.stringPlus(patch, html); } }

        // Fallback examples: "<!DOCTYPE html><p>x" gets the snippet appended at the end, while
        // "<p>x" gets it prepended.
        return patched_html;
    }

    // Implemented in jni.
    public static native void onUpdateBitmap(int id, Bitmap bitmap);
    public static native void onInvalidate(int id);
    public static native void onRenderFrame(int id);
    public static native void changeState(int id, int mask, int value, boolean set);
    public static native void setUserAgent(String userAgent);

    public IGWebView(final Context context) {
        super(context);
    }

    public IGWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public IGWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        setClickable(false);
        setFocusable(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0,0,0,0);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the gesture can reach views beneath
        // this one.
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean performClick() {
        // Reports that no click action ran.
        return false;
    };

    public static void postToUIThread(Runnable runnable) {
        // Creates a new Handler on the main looper for each call and queues the runnable on it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Empty callbacks for subclasses to override; this class never calls them itself.
     */
    public void onLoaded(){}

    public void onLoadError(String errorDescription){}

    public void onPageFinished(String url) {}

    public void onAdCrash(){}

    public static final int NUM_LAST_FRAME_RENDER_TIMES = 5;
    /**
     * Takes the static default at construction; AtomicInteger lets other threads read or replace
     * the interval without locking.
     */
    public AtomicInteger autoUpdateInterval_ms = new AtomicInteger(sDefaultAutoUpdateInterval_ms);
    public long lastUpdateTime_ms = 0;
    public int totalFramesRendered = 0;
    /**
     * Fixed at NUM_LAST_FRAME_RENDER_TIMES, i.e. 5 entries.
     */
    public final int [] lastFrameRenderTime_ms = new int [NUM_LAST_FRAME_RENDER_TIMES];

    public boolean mDoNotFinish = false;
    public boolean mRender = true;
    public boolean mViewUpdated = false;
    public boolean mLoaded = false;
    public boolean mViewUpdatedPostLoad = false;
    /**
     * Slot id that xUnload passes to changeState; nothing in this class assigns it, so it stays 0
     * unless set from outside.
     */
    public int mSlot;

    // Not included in STATE_MASK_AD
    public static final int STATE_FLAG_WEBVIEW_LOADING = 0x00000001;
    public static final int STATE_FLAG_WEBVIEW_READY = 0x00000002;
    public static final int STATE_FLAG_BITMAP_READY = 0x00000004;

    // STATE_MASK_AD: ad-related flags, cleared on unload
    public static final int STATE_MASK_AD = 0x000007F8;
    /**
     * Every AD flag lies inside STATE_MASK_AD: 0x7F8 covers the bits from 0x008 through 0x400,
     * while the three flags above (0x1, 0x2, 0x4) fall outside it.
     */
    public static final int STATE_FLAG_AD_LOADED = 0x00000010;
    public static final int STATE_FLAG_AD_CHANGE_DETECTED = 0x00000080;
    public static final int STATE_FLAG_AD_LOAD_FAILED = 0x00000100;
    public static final int STATE_FLAG_AD_CRASHED = 0x00000200;
    public static final int STATE_FLAG_AD_KILLED = 0x00000400;

    public void xLoadHTML(int simulatorWidth_px, int simulatorHeight_px, String content) {
        // Timings come from System.nanoTime, and the log divides by 1.0e6, so 2,500,000 ns prints
        // as 2.50 ms.
        long t0 = System.nanoTime();
        String patchedHTML = patchHTML(content);
        long t1 = System.nanoTime();

        long t2 = System.nanoTime();

        sHTMLReqAlloc++;
        // Resets the per-load state so that a view reused after xUnload renders again.
        mDoNotFinish = false;
        mLoaded = false;
        mRender = true;
        lastUpdateTime_ms = 0;
        long t3 = System.nanoTime();

        Log.i(TAG, String.format("LoadHTML (main) took %.2f ms (patchHTML=%.2f ms, resize=%.2f ms)", (t3-t0)/1.0e6, (t1-t0)/1.0e6, (t2-t1)/1.0e6));
    }

    public void xLoadURL(int simulatorWidth_px, int simulatorHeight_px, String url) {
        long t0 = System.nanoTime();
        long t1 = System.nanoTime();
        // Only URL loads record a content id; xLoadHTML leaves mLastUsedContentID unchanged.
        mLastUsedContentID = url;
        mDoNotFinish = false;
        mLoaded = false;
        mRender = true;
        lastUpdateTime_ms = 0;
        long t2 = System.nanoTime();
        
        Log.i(TAG, String.format("LoadURL (main) took %.2f ms (resize=%.2f ms)", (t2-t0)/1.0e6, (t1-t0)/1.0e6));
    }

    public String mLastUsedContentID;

    public void xUnload() {
        // Sets each flag opposite to the values the load methods set, and records about:blank as
        // the last content.
        mLastUsedContentID = "about:blank";
        mDoNotFinish = true;
        mLoaded = true;
        mRender = false;
        // With mask STATE_MASK_AD and value 0, only this slot's ad bits are affected; the loading,
        // ready and bitmap flags lie outside the mask.
        changeState(mSlot, STATE_MASK_AD, 0, false);
    }
}
