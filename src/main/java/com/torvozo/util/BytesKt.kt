/*
 * Formats bytes as space-separated hex text after a 0x prefix, for arrays and a ByteBuffer's
 * remaining bytes.
 */
@file:JvmName("BytesKt")
package com.torvozo.util

import java.nio.ByteBuffer

private val byteToString = { b: Byte ->
    b.toInt().and(0xff)
        .toString(16)
        .padStart(2)
}

fun ByteBuffer.hex(length: Int) = position().let { originalPosition ->
    val size = length.coerceAtMost(remaining())
    val array = ByteArray(size) { get() }.hex()
    // get() advances the position, so restoring it leaves the buffer unconsumed.
    position(originalPosition)
    array
}

fun ByteArray.hex(length: Int = size) = hex(0, length)
fun ByteArray.hex(offset: Int, count: Int) = sliceArray(offset until offset + count).joinToString(prefix = "0x", postfix = "", separator = " ", transform = byteToString)

fun Byte.toBinaryString(): String = toString(2).padStart(8)
