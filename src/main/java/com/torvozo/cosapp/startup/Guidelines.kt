package com.torvozo.cosapp.startup

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

/**
 * Adds a guideline to this layout, [begin] px from its start (or top), [end] px from its end (or
 * bottom), or at [percent] of its size; -1 leaves a value unset.
 */
fun ConstraintLayout.createGuideline(
    begin: Int = -1,
    end: Int = -1,
    percent: Float = -1f,
    vertical: Boolean = false
): Guideline = Guideline(context).also {
    addView(it, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        orientation = if (vertical) ConstraintLayout.LayoutParams.VERTICAL else ConstraintLayout.LayoutParams.HORIZONTAL
        guideBegin = begin
        guideEnd = end
        guidePercent = percent
    })
}
