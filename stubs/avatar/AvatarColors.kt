// Stand-in for the notifications plug-in's AvatarColors (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package avatar

import android.graphics.Color

/** Background colours of generated letter avatars. */
object AvatarColors {
    @JvmField
    val colors = listOf(
        Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x39, 0x49, 0xAB),
        Color.rgb(0x03, 0x9B, 0xE5), Color.rgb(0x00, 0x89, 0x7B), Color.rgb(0x7C, 0xB3, 0x42),
        Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0x6D, 0x4C, 0x41)
    )
}
