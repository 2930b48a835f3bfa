/*
 * Shows an Android alert whose body is Markdown rendered into a TextView. The Unity entry point
 * reads the Unity activity and moves to the main dispatcher before building the dialog. Each
 * tapped link is reported to onLinkPress before the default resolver handles it. The button's
 * callback is passed back to the Unity main thread.
 */
package com.torvozo.util

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolverDef
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NativeDialog {

    @Unity
    @JvmStatic
    fun showDialog(title:String, messageMarkdown:String, buttonLabel:String, onButtonPress:Runnable, onLinkPress:StringCallback) {
        // The activity is read before launching, so the dialog is built on the one that was
        // current at call time.
        val context = UnityApplication.unityActivity
        GlobalScope.launch(Dispatchers.Main) {
            showDialog(context, title, messageMarkdown, buttonLabel, onButtonPress, onLinkPress)
        }
    }

    fun showDialog(context: Context, title:String, messageMarkdown:String, buttonLabel:String, onButtonPress:Runnable, onLinkPress:StringCallback) {

        val markwon = Markwon.builder(context)
            .usePlugin(object : AbstractMarkwonPlugin() {
                override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                    // Report tapped links to the caller, then let the default resolver handle them
                    builder.linkResolver(object : LinkResolverDef() {
                        override fun resolve(view: View, link: String) {
                            onLinkPress.onValue(link)
                            super.resolve(view, link)
                        }
                    })
                }
            })
            .build()
        // The view is padded by 24 dp on every side, converted to pixels by display density, for
        // example 24 × 2.75 gives 66 px.
        val textView = TextView(context)
        markwon.setMarkdown(textView, messageMarkdown)

        (24 * context.resources.displayMetrics.density).toInt().let { textView.setPadding(it, it, it, it) }
        textView.setTextSize(16f)

        // With cancelling disabled, back presses and outside taps do not close it, so the positive
        // button is the way out.
        AlertDialog.Builder(context)
            .setTitle(title, )
            .setView(textView)
            .setCancelable(false)
            .setPositiveButton(buttonLabel) { _, _ ->
                UnityApplication.runOnUnityMain {
                    // The click arrives on the Android UI thread, so the callback is posted to
                    // Unity's main thread instead.
                    onButtonPress.run()
                }
            }
            .show()
    }
}
