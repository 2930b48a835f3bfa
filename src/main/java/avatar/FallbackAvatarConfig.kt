package avatar

/** Shape of a generated avatar: [SQUARE] fills the image, [CIRCLE] draws a coloured circle. */
class FallbackAvatarConfig(val shape: Int = CIRCLE) {
    companion object {
        const val SQUARE = 0
        const val CIRCLE = 1
    }
}
