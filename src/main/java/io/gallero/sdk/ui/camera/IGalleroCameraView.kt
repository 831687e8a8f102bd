package io.gallero.sdk.ui.camera

import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.CaptureCallback
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.ZoomRange

/**
 * The camera as the scanners and screens see it: it delivers preview frames to its frame handlers
 * and taken pictures to its picture callbacks. [GalleroCameraXView] runs a device camera,
 * [io.gallero.sdk.ui.camera.mock.GalleroFenriZoView] plays image files instead.
 */
interface IGalleroCameraView {

    /** The owner whose lifecycle starts and stops the camera; null until known. */
    var lifecycleOwner: LifecycleOwner?

    /** Id of the finder view, looked up among the camera's parents, whose area frames are cropped to. */
    val finderViewId: Int

    /** Zoom ratios the camera supports. */
    var supportedZoomRange: ZoomRange

    /** Waited after focusing completes before a picture is taken, in ms; negative for no wait. */
    var delayAfterFocusCompleteMs: Long

    /** Told of the zoom ratio each pinch gesture sets. */
    var pinchToZoomListener: GalleroCameraXView.PinchToZoomCallback?

    // region frames and pictures

    /** Frame handlers get every preview frame in the order they were added, until one handles it. */
    fun addFrameHandler(frameHandler: FrameHandler)

    fun removeFrameHandler(frameHandler: FrameHandler)

    /** The attached frame handler of exactly this class, or null. */
    fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T?

    fun addPictureCallback(pictureCallback: BasePictureCallback)

    fun removePictureCallback(pictureCallback: BasePictureCallback)

    fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)

    fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)

    fun addCameraStateCallback(cameraStateCallback: CameraStateCallback)

    fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback)

    fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback)

    fun setCaptureCallback(captureCallback: CaptureCallback?)

    /** Takes a picture taken by the user. */
    fun takePicture(acquireFocus: Boolean)

    fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean)

    // endregion

    // region preview

    fun startPreview()

    fun stopPreview()

    fun restartPreview()

    fun setPreviewMode(mode: CameraPreviewMode)

    fun setCameraModule(cameraModule: CameraModule)

    /** Limits how many frames per second reach the frame handlers. */
    fun setAnalyzerFpsLimit(fps: Float)

    fun setLiveScannerResolution(scannerResolution: CameraLiveScannerResolution)

    /** Makes the analysed frames square. */
    fun setSquareFrameSizeEnabled(enabled: Boolean)

    // endregion

    // region focus, flash, zoom, orientation, snapping

    fun autoFocus()

    fun continuousFocus()

    fun lockMinFocusDistance(lock: Boolean)

    fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean)

    fun useFlash(useFlash: Boolean)

    fun isFlashEnabled(): Boolean

    fun setPhysicalZoom(zoomLevel: Float)

    fun setPhysicalZoomRange(zoomRange: ZoomRange)

    fun usePinchToZoom(usePinchToZoom: Boolean)

    fun lockToLandscape(lockPicture: Boolean)

    fun lockToPortrait(lockPicture: Boolean)

    fun unlockOrientation()

    /** Whether a flash animation plays when a picture is taken. */
    fun isSnapAnimationEnabled(enabled: Boolean)

    fun setShutterSound(enabled: Boolean)

    fun setSnappingAutoAdjustment(enabled: Boolean)

    fun setForceMaxSnappingQuality(enabled: Boolean)

    fun setForceMaxSnappingSize(enabled: Boolean)

    // endregion
}
