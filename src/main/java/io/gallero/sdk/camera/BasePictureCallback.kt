package io.gallero.sdk.camera

import android.graphics.PointF
import io.gallero.sdk.image.ImageRef

/**
 * Receives every picture a camera view takes, as the camera delivers it.
 */
interface BasePictureCallback {
    /**
     * @param image the picture as taken, not yet rotated.
     * @param imageOrientation clockwise rotation in degrees that turns [image] upright.
     * @param finderRect the finder's corners relative (0..1) to the picture, or empty when no finder
     * is shown.
     * @param isCapturedAutomatically true when auto-snapping took the picture.
     */
    fun onPictureTakenInternal(
        image: ImageRef,
        imageOrientation: Int,
        finderRect: List<PointF>,
        isCapturedAutomatically: Boolean,
    )
}
