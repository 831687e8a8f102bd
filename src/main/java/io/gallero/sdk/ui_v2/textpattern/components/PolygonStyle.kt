package io.gallero.sdk.ui_v2.textpattern.components

import androidx.compose.ui.graphics.Color

/**
 * How a word-box overlay draws its polygons (the text pattern and VIN screens): whether it draws at
 * all, whether it fills them, the corner radius and stroke width in pixels, and the stroke and fill
 * colours. A screen adapts the overlay's default style to its configuration with [copy].
 *
 * @property shouldDrawShadows whether the polygons cast a shadow.
 * @property shadowColor the shadow's colour; null leaves the drawing's default.
 */
data class PolygonStyle(
    var drawPolygon: Boolean = true,
    var useFill: Boolean = true,
    var cornerRadius: Float = 0f,
    var strokeWidth: Float = 2f,
    var strokeColor: Color = Color.White,
    var fillColor: Color = Color.White.copy(alpha = 0.5f),
    var shouldDrawShadows: Boolean = true,
    var shadowColor: Color? = null,
) {
    /** Takes over every field of [other], so overlays holding this instance draw the new style. */
    fun copyFrom(other: PolygonStyle) {
        drawPolygon = other.drawPolygon
        useFill = other.useFill
        cornerRadius = other.cornerRadius
        strokeWidth = other.strokeWidth
        strokeColor = other.strokeColor
        fillColor = other.fillColor
        shouldDrawShadows = other.shouldDrawShadows
        shadowColor = other.shadowColor
    }
}
