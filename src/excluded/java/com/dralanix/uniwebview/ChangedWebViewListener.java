/*
 * Lets Unity select a UniWebView by name and hand it to other code on the main thread.
 * setUniWebView launches a coroutine that looks the name up in ViewManager.views and logs when
 * nothing matches. It then either passes the result to ForwardWebViewTouches or broadcasts it to
 * every registered listener. The static listeners set and currentWebView are shared state, and
 * only the broadcast path updates currentWebView.
 */
package com.dralanix.uniwebview;

import com.torvozo.util.Pog;
import com.torvozo.util.Unity;
import com.torvozo.webview.ForwardWebViewTouches;

import webview.plugin.core.PluginWebView;
import webview.plugin.core.ViewHolder;
import webview.plugin.core.ViewManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class ChangedWebViewListener {
    /**
     * A listener may receive null, either to drop an earlier view or because no view matched.
     */
    public interface ReplaceWebViewListener {
        void replaceWebView(PluginWebView webView);
    }

    public static final ChangedWebViewListener instance = new ChangedWebViewListener();
    
    /**
     * A HashSet keeps each listener only once and notifies them in no fixed order.
     */
    public static final HashSet<ReplaceWebViewListener> listeners = new HashSet<ReplaceWebViewListener>();

    /**
     * Weakly holds the last view that was broadcast, so this field does not keep that view alive.
     */
    public static WeakReference<PluginWebView> currentWebView = null;

    // called from unity
    @Unity
    public static final void setUniWebView(String name, boolean replace) {
        // the lookup and the listener updates run on the main dispatcher
        BuildersKt.launch$default(GlobalScope.INSTANCE, Dispatchers.getMain(), null, new SetUniWebViewCoroutine(name, replace, null), 2, null);
    }

    @DebugMetadata(c = "com.dralanix.uniwebview.ChangedWebViewListener$setUniWebView$1", f = "ChangedWebViewListener.kt", l = {}, m = "invokeSuspend")
    private static final class SetUniWebViewCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        private final String name;
        private final boolean replace;

        SetUniWebViewCoroutine(String name, boolean replace, Continuation completion) {
            super(2, completion);
            this.name = name;
            this.replace = replace;
        }

        // Builds a fresh coroutine bound to the continuation and runs its body at once; the body
        // never suspends, so it finishes before this returns.
        @Override
        public final Object invoke(Object scope, Object object) {
            Continuation completion = (Continuation) object;
            SetUniWebViewCoroutine coroutine = new SetUniWebViewCoroutine(name, replace, completion);
            Unit result = Unit.INSTANCE;
            coroutine.invokeSuspend(result);
            return result;
        }

        // The argument value is ignored; each start gets a new instance carrying the same name and
        // flag.
        @Override
        public final Continuation<Unit> create(Object value, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation) new SetUniWebViewCoroutine(name, replace, completion);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            PluginWebView webView = null;

            ResultKt.throwOnFailure(result);
            if (name != null) {
                ViewManager manager = ViewManager.INSTANCE;
                ViewHolder manager1 = ViewManager.views.findByName(name);
                if (manager1 != null)
                    webView = manager1.webView;
            }

            // A null name skips both the lookup and this log, e.g. name "x" with no match logs the
            // error but still forwards null below.
            if (name != null &&
                    webView == null) {
                Pog.e(
                    "setUniWebView",
                    "there is no UniWebView with name '" + name + "'!"
                );
            }

            if (replace) {
                ForwardWebViewTouches.Companion.replaceWebView(webView);
            } else {
                // When a view was recorded, listeners receive null first and then the new view.
                if (instance.currentWebView != null)
                    for (ReplaceWebViewListener listener : listeners)
                        listener.replaceWebView(null);
                for (ReplaceWebViewListener listener : listeners)
                    listener.replaceWebView(webView);
                // Cleared before the check, so an unmatched name leaves no stale view recorded.
                instance.currentWebView = null;
                if (webView != null)
                    instance.currentWebView = new WeakReference<PluginWebView>(webView);
            }
            return Unit.INSTANCE;
        }
    }
}
