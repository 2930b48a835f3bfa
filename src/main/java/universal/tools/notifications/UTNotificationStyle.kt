/*
 * Lists the notification styles that can be picked by name, and for WhisperWithAvatar draws a
 * 160x160 avatar bitmap showing the title's first letter on a color from AvatarColors. tryParse
 * maps a string to a style, and makeFallbackImage builds the image from the notification's
 * forcedStyle and title.
 */
package universal.tools.notifications

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.TextPaint
import androidx.core.graphics.ColorUtils
import avatar.AvatarColors
import avatar.FallbackAvatarConfig
import kotlin.random.Random

@Suppress("NAME_SHADOWING")
enum class UTNotificationStyle {
    CustomCanExpand,
    @TargetApi(Build.VERSION_CODES.S) CustomCompactCanExpand,
    CustomAlwaysExpanded,
    AndroidCanExpandImage,
    AndroidCanExpandText,
    WhisperWithAvatar;

    companion object {
        /**
         * Matches the exact, case-sensitive enum name; unlike valueOf, an unknown string returns
         * null instead of throwing.
         */
        fun tryParse(type: String): UTNotificationStyle? {
            for (style in values()) {
                if (style.name == type) {
                    return style
                }
            }
            return null
        }

        fun makeFallbackImage(notification: UTNotification): Pair<Bitmap, String>? {
            // Only WhisperWithAvatar notifications get a generated fallback image.

            var image: Pair<Bitmap, String>? = null
            if (notification.forcedStyle == WhisperWithAvatar) {
                // A null title becomes a single space, so the letter drawn is a space; only an
                // empty title yields the dash.
                val title = notification.title ?: " "
                val shape = FallbackAvatarConfig().shape
                val text = if (title.isNotEmpty()) title[0].toString().uppercase() else "-"

                val paint = Paint().apply { isAntiAlias = true }
                val bounds = Rect(0, 0, 160, 160)

                val color: Int // picked deterministically, seeded by the first four bytes of the title
                run {
                    // padEnd(4) ensures at least four UTF-8 bytes, so the require holds; the bytes
                    // are packed little-endian, e.g. "Ab" gives 41 62 20 20 and seed 0x20206241,
                    // so titles with the same first four bytes get the same color.
                    val bytes = title.padEnd(4).toByteArray(Charsets.UTF_8).take(4).toByteArray()
                    require(bytes.size == 4)
                    val number = bytes.foldIndexed(0) { index, acc, byte ->
                        acc or ((byte.toInt() and 0xFF) shl (8 * index))
                    }

                    color = AvatarColors.colors.random(Random(number))
                }

                val bmp = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)

                if (shape == 0) {
                    paint.color = color
                    canvas.drawRect(bounds, paint)
                }

                val textBounds = RectF(bounds)
                val font = TextPaint().apply { isAntiAlias = true; textSize = 128f }

                // Black text on colors with luminance above 0.7, white otherwise.
                font.color = if (ColorUtils.calculateLuminance(color) > 0.7) Color.BLACK else Color.WHITE

                textBounds.right = font.measureText(text, 0, 1); textBounds.bottom = (font.descent() - font.ascent())
                // Centers the one-letter box in the 160x160 bounds; drawText then puts the
                // baseline at top minus ascent (ascent is negative), so the glyph's top meets the
                // box top.
                textBounds.left += (bounds.width() - textBounds.right) / 2.0f; textBounds.top += (bounds.height() - textBounds.bottom) / 2.0f

                if (shape == 1) {
                    paint.color = color
                }

                val half = 160f / 2
                canvas.drawCircle(half, half, half, paint)
                canvas.drawText(text, textBounds.left, textBounds.top - font.ascent(), font)

                image = Pair(bmp, "fallback_colored_letter")
            }
            return image
        }
    }
}
