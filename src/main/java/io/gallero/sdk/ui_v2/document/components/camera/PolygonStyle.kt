package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.ui.graphics.Color

/**
 * How the camera overlay draws the detected document's polygon, in pixels and colours already
 * resolved from the screen's configuration (see DocumentPolygonConfiguration). The overlay and its
 * extensions get a copy per detection, so the style can follow the detection's status.
 */
data class PolygonStyle(
    /** Whether the polygon is drawn at all. */
    val drawPolygon: Boolean,
    /** Whether the polygon's inside is filled with [fillColor]. */
    val useFill: Boolean,
    /** Radius of the rounded corners, in pixels. */
    val cornerRadius: Float,
    /** Width of the border, in pixels. */
    val strokeWidth: Float,
    val strokeColor: Color,
    val fillColor: Color,
    /** Whether the corners are rounded by [cornerRadius]. */
    val cornerPathEffectEnabled: Boolean,
    /** Whether the area outside the polygon, rather than inside, is the filled one; unset by default. */
    val inverse: Boolean? = null,
)
