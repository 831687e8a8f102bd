package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/**
 * A zoom ratio for the camera.
 *
 * @property immediate true when the camera must be set to it; false when the camera already has it
 * (a pinch gesture set it) and only the screen follows.
 */
data class ZoomCameraValue(val zoomFactor: Float, val immediate: Boolean)

/** The zoom ratios a camera screen allows. */
data class ComposeCameraZoomRange(val minZoomRatio: Float, val maxZoomRatio: Float)

/** Whether the camera screen is on screen; the camera preview runs only while it is shown. */
enum class ScreenState {
    Shown,
    Hidden,
}

/** The shutter button was clicked: the camera takes a picture. */
object TakePictureClickAction : UiAction

/** Takes a picture on the camera it was registered by. */
interface TakePictureActionListener {
    fun takePicture()

    operator fun invoke() = takePicture()
}

/**
 * What matters most when taking a picture: speed gives the fastest capture, quality the largest,
 * best picture the camera offers.
 */
enum class CapturePhotoQualityPrioritization {
    SPEED,
    BALANCED,
    QUALITY;

    fun toJson() = name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }
}
