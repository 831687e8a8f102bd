package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView

/**
 * The camera of the legacy scanner views: a [GalleroCameraWrapper] around the camera the process is
 * set to (CameraX, the bundled legacy camera, or the mock camera), which it shows filling itself.
 */
class GalleroCameraContainerView(context: Context, attrs: AttributeSet) : GalleroCameraWrapper(context, attrs) {

    private val camera: IGalleroCameraView = when (GalleroCameraViewConfigurationProvider.cameraViewType) {
        is CameraViewType.CameraX -> GalleroCameraXView(context, attrs)
        CameraViewType.CwacCamera -> GalleroCameraView(context, attrs)
        is CameraViewType.Mock -> GalleroFenriZoView(context)
    }

    init {
        galleroCameraView = camera
        addView(camera as View, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override var lifecycleOwner: LifecycleOwner?
        get() = camera.lifecycleOwner
        set(value) {
            camera.lifecycleOwner = value
        }

    override val finderViewId: Int
        get() = camera.finderViewId

    override var supportedZoomRange: ZoomRange
        get() = camera.supportedZoomRange
        set(value) {
            camera.supportedZoomRange = value
        }

    override var pinchToZoomListener: GalleroCameraXView.PinchToZoomCallback?
        get() = camera.pinchToZoomListener
        set(value) {
            camera.pinchToZoomListener = value
        }

    override fun setLiveScannerResolution(scannerResolution: CameraLiveScannerResolution) =
        camera.setLiveScannerResolution(scannerResolution)

    override fun setSquareFrameSizeEnabled(enabled: Boolean) = camera.setSquareFrameSizeEnabled(enabled)

    override fun isSnapAnimationEnabled(enabled: Boolean) = camera.isSnapAnimationEnabled(enabled)
}
