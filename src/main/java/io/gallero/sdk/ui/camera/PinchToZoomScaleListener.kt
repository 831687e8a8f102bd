/*
 * Turns pinch gestures into CameraX zoom ratios for GalleroCameraXView. The result is kept inside
 * both the camera's own zoom limits and the owner's physicalZoomRange.
 */
package io.gallero.sdk.ui.camera

import android.view.ScaleGestureDetector

class PinchToZoomScaleListener (private val owner: GalleroCameraXView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // With no camera bound, the gesture is still consumed and nothing changes.
        owner.camera?.let { camera ->
            val currentZoomRatio = camera.cameraInfo.zoomState.value?.zoomRatio ?: 1f
            val scaleFactor = detector.scaleFactor

            // without set
            if (currentZoomRatio <= owner.physicalZoomRange.minZoomRatio && scaleFactor < 1f ||
                currentZoomRatio >= owner.physicalZoomRange.maxZoomRatio && scaleFactor > 1f ||
                scaleFactor == 1f
            ) {
                return true
            }

            // Example: ratio 2.0 with scale 1.5 gives 3.0; with a camera maximum of 4 and a range
            // maximum of 2.5, the ratio is set to 2.5.
            val nextZoomRatio = currentZoomRatio
                .times(scaleFactor)
            val minMaxNextZoomRatio =
                minOf(camera.cameraInfo.zoomState.value?.maxZoomRatio ?: 1f, owner.physicalZoomRange.maxZoomRatio)
            val minMinNextZoomRatio =
                maxOf(camera.cameraInfo.zoomState.value?.minZoomRatio ?: 1f, owner.physicalZoomRange.minZoomRatio)

            // set
            if (nextZoomRatio < minMinNextZoomRatio) {
                camera.cameraControl.setZoomRatio(minMinNextZoomRatio)
            } else if (nextZoomRatio > minMaxNextZoomRatio) {
                camera.cameraControl.setZoomRatio(minMaxNextZoomRatio)
            } else {
                camera.cameraControl.setZoomRatio(nextZoomRatio)
            }

            // setZoomRatio completes asynchronously, so the reported zoom state may still be the
            // previous ratio.
            owner.pinchToZoomListener?.onPinchedToValue(camera.cameraInfo.zoomState.value?.zoomRatio ?: 1f)
        }
        return true
    }
}
