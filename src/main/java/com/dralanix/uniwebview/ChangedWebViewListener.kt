/*
 * Finds a UniWebView by name on the main thread and passes it to whatever consumes web view
 * changes. setUniWebView polls SessionRegistry, then hands the result to ForwardWebViewTouches.
 * Otherwise it sends each WebViewReplacer null when a reference is stored, then the new view
 * (possibly null), and keeps only a weak reference to that view in currentWebView.
 */
package com.dralanix.uniwebview

import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.webview.ForwardWebViewTouches
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.webview.callbacks.SessionRegistry

object ChangedWebViewListener {
    val listeners = HashSet<WebViewReplacer>()

    var currentWebView: WeakReference<UniWebView>? = null
    interface WebViewReplacer {
        /** Receives the new web view, or null while the current one is being removed. */
        fun replaceWebView(uniWebView: UniWebView?)
    }

    @Unity
    @JvmStatic
    fun setUniWebView(name: String?, frontOfTouchListeners: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            var foundWebView: UniWebView? = null

            if (name != null) {
                // search up to 10 times, waiting 200 ms after each miss
                var c = 10
                // c-- > 0 runs the body ten times (c = 10 down to 1), so an unknown name waits
                // about 2 s, ten 200 ms delays, before the error is logged.
                while (c-- > 0) {
                    val session = SessionRegistry.instance.getSession(name)
                    foundWebView = session?.webView
                    if (foundWebView != null)
                        break
                    delay(200)
                }
            }

            if (name != null && foundWebView == null)
                Pog.e("setUniWebView","there is no UniWebView with name '$name'!")

            if(frontOfTouchListeners) {
                ForwardWebViewTouches.replaceWebView(foundWebView)
            }
            else {
                // inform listeners that the current WebView is about to be removed
                currentWebView?.also {
                    listeners.forEach { listener ->
                        listener.replaceWebView(null)
                    }
                }

                // now replace
                listeners.forEach { listener ->
                    listener.replaceWebView(foundWebView)
                }

                // remember current
                currentWebView = null
                // A null result leaves currentWebView null, so the next call skips the removal
                // notice to listeners.
                foundWebView?.also { foundWebView ->
                    currentWebView = WeakReference(foundWebView)
                }
            }
        }
    }
}
