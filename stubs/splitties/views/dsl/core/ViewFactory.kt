// Stand-in for splitties' views DSL view factory (splitties is not served on Maven Central): makes
// a view of the given class for a context through its (Context) constructor.
package splitties.views.dsl.core

import android.content.Context
import android.view.View

class ViewFactory {
    operator fun <V : View> invoke(context: Context, clazz: Class<out V>): V =
        clazz.getConstructor(Context::class.java).newInstance(context)

    companion object {
        val appInstance = ViewFactory()
    }
}

val Context.viewFactory: ViewFactory get() = ViewFactory.appInstance
