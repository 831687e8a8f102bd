/*
 * Adapts a camera view to the take-picture action, so each triggered action calls the view's
 * takePicture with false.
 */
package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.ui.camera.IGalleroCameraView

internal class CameraViewTakePictureListener(
    private val cameraView: IGalleroCameraView
) : TakePictureActionListener {

    override fun takePicture() {
        cameraView.takePicture(false)
    }
}
