// Stand-in for the UniWebView plug-in's fullscreen-change hook (outside code, not served): told when a
// web view's video player enters or leaves fullscreen.
package d.a.a;

import com.dralanix.uniwebview.UniWebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FullscreenChangeHook {
    public static Function2<UniWebView, Boolean, Unit> listener;

    private FullscreenChangeHook() {}
}
