package com.torvozo.unity_android

import java.nio.ByteBuffer

// The Kotlin extension form of DirectBuffersKt.ptr, as the Kotlin files call it.
internal fun BaseDirectBuffer.ptr(): Long = DirectBuffersKt.ptr(this)

fun ByteBuffer.ptr(): Long = DirectBuffersKt.ptr(this)
