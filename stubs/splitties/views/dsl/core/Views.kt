// Stand-in for splitties' views DSL (splitties is not served on Maven Central): the members that
// the startup screen calls to make, add and identify views.
package splitties.views.dsl.core

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

inline fun <reified V : View> View.view(init: V.() -> Unit = {}): V =
    context.viewFactory(context, V::class.java).apply(init)

inline fun View.imageView(init: ImageView.() -> Unit = {}): ImageView = view(init)

inline fun View.textView(init: TextView.() -> Unit = {}): TextView = view(init)

fun <V : View> ViewGroup.add(view: V, lp: ViewGroup.LayoutParams): V = view.also { addView(it, lp) }

/** The view's id, after giving it a new one if it had none. */
val View.existingOrNewId: Int
    get() {
        if (id == View.NO_ID) id = View.generateViewId()
        return id
    }
