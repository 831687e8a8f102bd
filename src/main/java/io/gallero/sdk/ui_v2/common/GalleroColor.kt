package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import io.gallero.sdk.ui_v2.common.theme.localGalleroTheme
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Color in hex format. For example, "#FF0000" for red. From right to left: RGB => AARRGGBB
 */
@Parcelize
data class GalleroColor(var value: String) : Parcelable {

    constructor(color: Int) : this(colorToString(color))

    internal constructor(color: Color) : this(colorToString(color.toArgb()))

    // Cached resolved color; not part of the parcel.
    @IgnoredOnParcel
    private var color: Color? = null

    // The value string the cached color was resolved from.
    @IgnoredOnParcel
    private var colorValue: String? = null

    /**
     * With isArgb false, an eight-digit string is read as RRGGBBAA and reordered, e.g. "#FF000080"
     * becomes "#80FF0000". Any other string is kept as given.
     */
    constructor(color: String, isArgb: Boolean = true) : this(
        if (color.isColorWithAlpha() && !isArgb) {
            rgbaToArgb(color)
        } else {
            color
        }
    )

    /**
     * Converts GalleroColor to Android Color Int [android.graphics.Color]
     * @return Color in int format
     * @throws IllegalArgumentException if the string is not a valid color hex code
     */
    fun toAndroid(): Int {
        color?.takeIf { colorValue == value }?.let {
            return it.toArgb()
        }
        if (!isColorHex) {
            throw IllegalArgumentException("Invalid color string: $value")
        }
        // Caches the parsed color so later calls skip parsing.
        return android.graphics.Color.parseColor(value).also { color = Color(it); colorValue = value }
    }

    /**
     * @returns the color, resolving "?" references from the current theme palette
     * @throws IllegalArgumentException if the string is neither a color hex code nor a reference
     */
    @Composable
    fun colorOrPalette(): Color {
        color?.takeIf { colorValue == value }?.let {
            return it
        }
        if (isColorHex) {
            return Color(toAndroid()).also { color = it }
        }
        if (!isReference) {
            throw IllegalArgumentException("Invalid color string: $value")
        }
        // A "?" reference is looked up in the current theme palette on every call.
        return localGalleroTheme.current.getColorBy(value)
    }

    /**
     * @returns Color in format RRGGBBAA
     */
    fun toJson() = toRgba()

    /**
     * References have no channel order, so they are returned unchanged.
     */
    fun toRgba(): String = if (isColorHex) argbToRgba(value) else value

    fun toArgb() = value

    @Composable
    fun isTransparent(): Boolean = colorOrPalette().alpha == 0f

    private val isColorHex
        get() = value.isColor()
    private val isReference
        get() = value.startsWith("?")

    companion object {

        // The mask keeps a negative Int to 32 bits, so the output is always eight hex digits, e.g.
        // 0xFF000000 gives "#FF000000".
        private fun colorToString(color: Int): String =
            String.format("#%08X", 0xFFFFFFFF and color.toLong())
        /**
         * Converts RGBA color string to ARGB color string
         * @param color RGBA color string
         * @return ARGB color string
         */
        private fun rgbaToArgb(color: String): String {
            return if (color.isColorWithAlpha()) {
                // For "#RRGGBBAA", index 7 onward is the alpha pair and 1 until 7 is the RGB part.
                val alpha = color.substring(7)
                val rgb = color.substring(1, 7)
                "#$alpha$rgb"
            } else {
                color
            }
        }

        /**
         * Converts ARGB color string to RGBA color string
         * @param color ARGB color string
         * @return RGBA color string
         */
        private fun argbToRgba(color: String): String {
            return if (color.isColorWithAlpha()) {
                // For "#80FF0000", alpha is "80" and rgb is "FF0000", giving "#FF000080".
                val rgb = color.substring(3)
                val alpha = color.substring(1, 3)
                "#$rgb$alpha"
            } else {
                color
            }
        }
    }
}
