/*
 * Handles the result of an in-memory CameraX capture for GalleroCameraXView. UI feedback runs on
 * the main thread through post. The first plane's encoded buffer is turned into an ImageRef and
 * handed to every picture callback on the owner's captureExecutor. Capture failures are logged and
 * reported through notifyTakePictureCancelled.
 */
package io.gallero.sdk.ui.camera

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.ImageRef

class PictureCapturedCallback(private val owner: GalleroCameraXView) :
    ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        // A shut-down executor would reject the task below, so the frame is closed here to give it
        // back to CameraX, and no callback is notified.
        if (owner.captureExecutor.isShutdown) {
            image.close()
            return
        }
        // The animation and the no-argument capture notification are queued on the UI thread and
        // may run before or after the image work below.
        owner.post {
            if (owner.snapAnimationEnabled) {
                // Now playing the snapping animation:
                owner.flashView.playSelf()
            }

            owner.captureCallback?.onImageCaptured()
            owner.logger.d("GalleroCameraXView",
                           "External CaptureCallback (no-param notifier-method) called.")
        }

        owner.captureExecutor.execute {
            // use closes the ImageProxy once the ImageRef has been built from the first plane's
            // buffer, even if building it throws.
            val newImageRef = image.use {
                val dataCopy = ImageRef.CREATOR.fromEncodedBuffer(
                    image.planes[0].buffer,
                    BufferImageLoadOptions(
                        loadMode = BufferLoadMode.LAZY
                    )
                )
                dataCopy
            }

            this.owner.pictureCallbacks.forEach { callback ->
                callback.onPictureTakenInternal(
                    newImageRef,
                    image.imageInfo.rotationDegrees,
                    this.owner.placeholderList,
                    this.owner.captureInfo
                )
            }

            this.owner.logger.d("GalleroCameraXView",
                                "'onPictureTaken' method for all pictureCallbacks called, image data passed.")
        }
    }

    /**
     * Only the cancellation notifier runs on failure; the picture callbacks are not called.
     */
    override fun onError(exception: ImageCaptureException) {
        this.owner.logger.e("GalleroCameraXView", "Photo capture failed: ${exception.message}")
        this.owner.logger.logException(exception)

        this.owner.notifyTakePictureCancelled()
    }
}
