package com.torvozo.webview

import java.io.IOException
import org.msgpack.core.MessagePacker as Packer

data class Touch(
    val uniquePointerId: Int,
    val phase: TouchPhase,
    val x: Float,
    val y: Float
) {
    @Throws(IOException::class)
    fun pack(packer: Packer) {
        // header byte (0x94) followed by the four fields
        packer.packArrayHeader(4)
        // Write order is part of the packed format; reordering these calls changes the output.
        packer.packInt(uniquePointerId)
        packer.packInt(phase.touchPhase)
        packer.packFloat(x)
        packer.packFloat(y)
    }
}
