package io.gallero.sdk.camera

/**
 * A closed range of zoom ratios a camera may use, e.g. 1.0..5.0. The default, 1.0..1.0, allows no
 * zoom at all.
 */
data class ZoomRange(
    val minZoomRatio: Float = 1.0f,
    val maxZoomRatio: Float = 1.0f,
)
