package io.gallero.sdk.ui_v2.document.screen.camera

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView

/**
 * Creates the camera view of the document camera screen: the mock camera (fenriZo) when the
 * process is set to it, else the device camera.
 */
internal fun IGalleroCameraView(context: Context): DocumentCameraView = DocumentCameraView(
    context,
    when (GalleroCameraViewConfigurationProvider.cameraViewType) {
        is CameraViewType.Mock -> GalleroFenriZoView(context)
        else -> GalleroCameraXView(context, null)
    }
)

/**
 * The camera view the document camera screen shows: it holds [camera] and answers for it, and
 * reports to the screen when the camera has opened ([onCameraOpened]) and each picture taken
 * ([onPictureTaken]). [dispose] stops the camera when the screen leaves.
 */
internal class DocumentCameraView(
    context: Context,
    private val camera: IGalleroCameraView,
) : FrameLayout(context), IGalleroCameraView by camera {

    /** Called each time the camera has opened and shows its preview. */
    var onCameraOpened: (() -> Unit)? = null

    /** Called with each picture the camera takes, by hand or automatically. */
    var onPictureTaken: ((ImageRef, CaptureInfo) -> Unit)? = null

    private val pictureCallback = object : PictureCallback {
        override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
            onPictureTaken?.invoke(image, captureInfo)
        }
    }

    init {
        addView(
            camera as View,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        camera.setCameraOpenCallback { onCameraOpened?.invoke() }
        camera.addPictureCallback(pictureCallback)
    }

    /** Stops the preview and lets go of the callbacks, so nothing reaches the screen any more. */
    fun dispose() {
        onCameraOpened = null
        onPictureTaken = null
        camera.removePictureCallback(pictureCallback)
        camera.stopPreview()
    }
}
