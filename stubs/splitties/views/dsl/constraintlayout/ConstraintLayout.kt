// Stand-in for splitties' ConstraintLayout DSL (splitties is not served on Maven Central): layout
// params for a child of a ConstraintLayout.
package splitties.views.dsl.constraintlayout

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

inline fun ConstraintLayout.lParams(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    init: ConstraintLayout.LayoutParams.() -> Unit = {}
): ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(width, height).apply(init).apply { validate() }
