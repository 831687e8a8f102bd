package io.gallero.sdk.camera

/**
 * What a picture callback learns about a taken picture besides its pixels.
 *
 * @property imageOrientation clockwise rotation in degrees (0, 90, 180, 270) that turns the image
 * upright.
 * @property isCapturedAutomatically true when auto-snapping, not the user, took the picture.
 */
data class CaptureInfo(
    val imageOrientation: Int = 0,
    val isCapturedAutomatically: Boolean = false,
)
