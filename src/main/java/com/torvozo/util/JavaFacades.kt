package com.torvozo.util

import android.util.SparseArray
import android.view.SurfaceView

// The Kotlin forms (top-level and extension functions) that the Kotlin files call, of the
// decompiled-Kotlin Java facades LangKt, MafKt, CallbacksKt, CollectionKt and RandomKt.
fun timeSinceNow(time: Long): Long = LangKt.timeSinceNow(time)

@JvmName("timeSinceNowExt")
fun Long.timeSinceNow(): Long = LangKt.timeSinceNow(this)

fun Float.approximately(isCloseTo: Float): Boolean = MafKt.approximately(this, isCloseTo)

fun SurfaceView.addSurfaceCallback(cb: SurfaceCallback): SurfaceView = CallbacksKt.addSurfaceCallback(this, cb)

fun <T> SparseArray<T>.getLazyValue(key: Int, load: () -> T?): T? = CollectionKt.getLazyValue(this, key, load)

fun Int.Companion.random(until: Int): Int = RandomKt.random(this, until)
