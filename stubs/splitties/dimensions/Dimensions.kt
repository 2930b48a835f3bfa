// Stand-in for splitties' dimensions helpers (splitties is not served on Maven Central): dp to px.
package splitties.dimensions

import android.view.View

fun View.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
