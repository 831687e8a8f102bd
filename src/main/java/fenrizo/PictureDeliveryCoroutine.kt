/*
 * Hands a captured picture to listeners: the capture callback is posted to the view's queue, while
 * each picture callback runs directly on the calling thread.
 */
package fenrizo

import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView

internal fun GalleroFenriZoView.deliverPicture(pictureImage: ImageRef) {
    notifyCaptureCallback()
    for (cb in pictureCallbacks) {
        cb.onPictureTakenInternal(pictureImage, pictureOrientation, emptyList(), false)
    }
}

internal fun GalleroFenriZoView.notifyCaptureCallback() {
    post {
        captureCallback?.let {
            it.onImageCaptured()
        }
    }
}
