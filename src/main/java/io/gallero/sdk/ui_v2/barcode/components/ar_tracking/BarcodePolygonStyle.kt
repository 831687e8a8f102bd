package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.ui.graphics.Color

/**
 * How the AR overlay draws one barcode's polygon: the plain look and the highlighted look (used
 * while the screen highlights the barcode, e.g. a selected or an expected one). Radii and widths
 * are in pixels.
 */
data class BarcodePolygonStyle(
    /** Whether the polygon is drawn at all. */
    val drawPolygon: Boolean,
    /** Whether the plain polygon is filled. */
    val useFill: Boolean,
    /** Whether the highlighted polygon is filled. */
    val useFillHighlighted: Boolean,
    val cornerHighlightedRadius: Float,
    val strokeHighlightedWidth: Float,
    val cornerRadius: Float,
    val strokeWidth: Float,
    val strokeColor: Color,
    val strokeHighlightedColor: Color,
    val fillColor: Color,
    val fillHighlightedColor: Color,
    val shouldDrawShadows: Boolean,
)
