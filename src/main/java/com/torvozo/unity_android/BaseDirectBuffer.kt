/*
 * Exposes a subclass's ByteBuffer and copies byte arrays into it after asking the subclass to make
 * room for the length.
 */
package com.torvozo.unity_android

import java.nio.ByteBuffer

/**
 * Allows access to the underlying [ByteBuffer]
 */
internal abstract class BaseDirectBuffer {
    abstract val buffer: ByteBuffer

    abstract fun prepareForData(size: Int): Boolean
    fun putData(array: ByteArray, length: Int = array.size) {
        prepareForData(length)
        buffer.put(array, 0, length)
    }
}
