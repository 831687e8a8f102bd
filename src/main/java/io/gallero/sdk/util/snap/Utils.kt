package io.gallero.sdk.util.snap

import android.hardware.Camera
import io.gallero.sdk.exceptions.camera.CameraParametersException
import kotlin.math.abs

/**
 * Picks picture and preview sizes and focus modes from legacy camera parameters.
 */
@Suppress("DEPRECATION")
object Utils {

    /** Preview sizes whose aspect ratio differs by at most this much count as matching. */
    private const val ASPECT_RATIO_TOLERANCE = 0.05

    /**
     * The supported picture size with the most pixels.
     *
     * @throws CameraParametersException when the camera reports no picture sizes.
     */
    @JvmStatic
    @Throws(CameraParametersException::class)
    fun getLargestPictureSize(parameters: Camera.Parameters): Camera.Size {
        val sizes = parameters.supportedPictureSizes
        if (sizes.isNullOrEmpty()) {
            throw CameraParametersException("Could not get a list of camera picture sizes. Camera parameters are invalid.")
        }
        return sizes.maxByOrNull { it.width.toLong() * it.height }!!
    }

    /**
     * The largest of [sizes] whose width/height ratio (taken landscape) matches [aspectRatio]; the
     * largest size of all when none matches. E.g. for 4000x3000 pictures (1.333) and the sizes
     * 1920x1080, 1440x1080 and 640x480, 1440x1080 is picked.
     */
    @JvmStatic
    fun getLargestSizeWithAspectRatioMatch(sizes: List<Camera.Size>, aspectRatio: Double): Camera.Size {
        val landscapeRatio = if (aspectRatio < 1.0) 1.0 / aspectRatio else aspectRatio
        val matching = sizes.filter {
            val ratio = maxOf(it.width, it.height).toDouble() / minOf(it.width, it.height)
            abs(ratio - landscapeRatio) <= ASPECT_RATIO_TOLERANCE
        }
        return (matching.ifEmpty { sizes }).maxByOrNull { it.width.toLong() * it.height }!!
    }

    /** Switches to single-shot auto focus, when the camera supports it. */
    @JvmStatic
    fun enableAutoFocus(parameters: Camera.Parameters) {
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
    }

    /**
     * Switches to continuous focus for pictures, or for video where only that is offered, or else
     * leaves the mode as it is.
     */
    @JvmStatic
    fun enableContinuousFocus(parameters: Camera.Parameters) {
        val modes = parameters.supportedFocusModes ?: return
        when {
            modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ->
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ->
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }
    }
}
