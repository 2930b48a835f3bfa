// Stand-in for the UniWebView plug-in's fullscreen-change hook (outside code, not served): told when a
// web view's video player enters or leaves fullscreen.
package d.a.a;

import com.dralanix.uniwebview.a_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class a {
    public static Function2<a_2, Boolean, Unit> l;

    private a() {}
}
