// Stand-in for the notifications plug-in's FallbackAvatarConfig (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package avatar

/** Shape of a generated avatar: [SQUARE] fills the image, [CIRCLE] draws a coloured circle. */
class FallbackAvatarConfig(val shape: Int = CIRCLE) {
    companion object {
        const val SQUARE = 0
        const val CIRCLE = 1
    }
}
