/*
 * Wraps a legacy CameraView and the CameraHost that it shares with every PictureTransaction, and
 * adapts them to IGalleroCameraView. The view observes whichever lifecycle owner it resolves,
 * resumes and pauses the camera with that owner, and passes those events on to the state
 * callbacks. A take-picture request first checks cameraParameters: when they are null the request
 * is cancelled; otherwise listeners are told, the host gets the automatic-capture flag and the
 * picture is taken, optionally after autofocus and a delay. The torch state is kept in this view
 * and applied again on each resume.
 */
package io.gallero.sdk.camera

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.Camera
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.commonsware.cwac.camera.PictureTransaction
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandler
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandlerImpl
import io.gallero.sdk.util.view.unwrapLifecycleOwner
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The device camera through the legacy camera API ([CameraView]), behind the same interface as
 * [GalleroCameraXView]: preview frames go to the frame handlers, pictures to the picture
 * callbacks, and a white flash plays when a picture is captured. The camera runs while
 * [lifecycleOwner] is resumed.
 */
@Suppress("DEPRECATION")
class GalleroCameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), IGalleroCameraView, DefaultLifecycleObserver {

    /**
     * This must be declared before cameraView, because cameraView's initializer reads finderViewId
     * and Kotlin runs property initializers in declaration order.
     */
    private val finderViewAttributeHandler: FinderViewAttributeHandler = FinderViewAttributeHandlerImpl(context, attrs)

    /**
     * This one host is given to cameraView and to every PictureTransaction, so the preview mode
     * and the automatic-capture flag set on it apply to every later picture.
     */
    private val cameraHost = CameraHost(context)

    private val cameraView = CameraView(context).also {
        it.setHost(cameraHost)
        it.setFinderViewId(finderViewAttributeHandler.finderViewId)
    }

    /** The flash played when a picture is captured. */
    internal val snapAnimationView = SnapFlashView(context)

    /** Told when a picture arrives; see [setCaptureCallback]. */
    internal var captureCallback: CaptureCallback? = null
        private set

    /**
     * Copy-on-write sets let a callback add or remove callbacks while the others are being
     * notified, and they ignore a second registration of the same callback.
     */
    private val takePictureCallbacks: MutableSet<CameraTakePictureCallback> = CopyOnWriteArraySet()
    private val cameraStateCallbacks: MutableSet<CameraStateCallback> = CopyOnWriteArraySet()
    /**
     * Holds the requested torch state even while no camera is open. onResume applies it again, and
     * isFlashEnabled reports it.
     */
    private var flashEnabled = false

    /**
     * The snap flash view is added after the camera view, so it is drawn on top of the preview.
     */
    init {
        addView(cameraView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(snapAnimationView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        cameraView.setCaptureCallback(GalleroCameraViewCaptureCallback(this))
        cameraView.addPictureCallback(GalleroCameraViewPictureCallback(this))
    }

    /**
     * The getter prefers the owner that was set explicitly, then one unwrapped from the context,
     * then the view tree's owner. The setter moves the observer only between explicitly set
     * owners, and onAttachedToWindow registers with whichever owner resolves. LifecycleRegistry
     * ignores an observer it already holds, so registering with the same owner twice is harmless.
     */
    override var lifecycleOwner: LifecycleOwner? = null
        get() = field ?: unwrapLifecycleOwner(context) ?: findViewTreeLifecycleOwner()
        set(value) {
            field?.lifecycle?.removeObserver(this)
            field = value
            value?.lifecycle?.addObserver(this)
        }

    override val finderViewId: Int
        get() = finderViewAttributeHandler.finderViewId

    override var supportedZoomRange: ZoomRange = ZoomRange(1f, 1f)

    override var delayAfterFocusCompleteMs: Long = 0

    override var pinchToZoomListener: GalleroCameraXView.PinchToZoomCallback? = null

    /**
     * A newly added observer is brought up to the owner's current state, so attaching to an
     * already resumed owner triggers onResume at once.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        lifecycleOwner?.lifecycle?.removeObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * The flash is applied after cameraView.onResume because useFlash only changes the mode when
     * cameraParameters is non-null. The state callbacks are told last.
     */
    override fun onResume(owner: LifecycleOwner) {
        cameraView.onResume()
        if (flashEnabled) useFlash(true)
        cameraStateCallbacks.forEach { it.onResume() }
    }

    /**
     * The order is the reverse of onResume: listeners hear about the pause before the camera
     * itself pauses.
     */
    override fun onPause(owner: LifecycleOwner) {
        cameraStateCallbacks.forEach { it.onPause() }
        cameraView.onPause()
    }

    // region frames and pictures

    override fun addFrameHandler(frameHandler: FrameHandler) = cameraView.previewBuffer.addFrameHandler(frameHandler)

    override fun removeFrameHandler(frameHandler: FrameHandler) = cameraView.previewBuffer.removeFrameHandler(frameHandler)

    /**
     * T is erased, so the as? cast checks nothing at run time. Matching the class is left to
     * previewBuffer's lookup by clazz.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? =
        cameraView.previewBuffer.getAttachedFrameHandler(clazz) as? T

    override fun addPictureCallback(pictureCallback: BasePictureCallback) = cameraView.addPictureCallback(pictureCallback)

    override fun removePictureCallback(pictureCallback: BasePictureCallback) = cameraView.removePictureCallback(pictureCallback)

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        takePictureCallbacks.add(cameraTakePictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        takePictureCallbacks.remove(cameraTakePictureCallback)
    }

    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        cameraStateCallbacks.add(cameraStateCallback)
    }

    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        cameraStateCallbacks.remove(cameraStateCallback)
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) = cameraView.setCameraOpenCallback(cameraOpenCallback)

    override fun setCaptureCallback(captureCallback: CaptureCallback?) {
        this.captureCallback = captureCallback
    }

    /**
     * A picture requested by the caller always counts as manual, so isCapturedAutomatically is
     * false.
     */
    override fun takePicture(acquireFocus: Boolean) = takePicture(acquireFocus, false)

    /**
     * When cameraParameters is null, every take-picture callback gets onTakePictureCancelled and
     * nothing is taken. Otherwise they all get onTakePictureRequested before the capture starts.
     */
    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        if (cameraView.cameraParameters == null) {
            takePictureCallbacks.forEach { it.onTakePictureCancelled() }
            return
        }
        takePictureCallbacks.forEach { it.onTakePictureRequested() }
        // The flag is set on the shared host before the transaction is built, so the picture
        // carries it.
        cameraHost.setIsCapturedAutomatically(isCapturedAutomatically)
        if (acquireFocus) {
            cameraView.autoFocus()
            // The picture is taken on a timer, not when focusing completes. For example, a delay
            // of 300 takes it 300 ms after autoFocus is called, and -50 is clamped to 0, which
            // posts it to the next turn of the message loop.
            postDelayed({ cameraView.takePicture(PictureTransaction(cameraHost)) }, delayAfterFocusCompleteMs.coerceAtLeast(0))
        } else {
            cameraView.takePicture(PictureTransaction(cameraHost))
        }
    }

    // endregion

    // region preview

    override fun startPreview() = cameraView.startPreview()

    override fun stopPreview() = cameraView.stopPreview()

    override fun restartPreview() {
        cameraView.stopPreview()
        cameraView.startPreview()
    }

    /**
     * The mode is stored on the shared host, not on the camera view.
     */
    override fun setPreviewMode(mode: CameraPreviewMode) {
        cameraHost.previewMode = mode
    }

    /** Takes effect the next time the camera opens. */
    override fun setCameraModule(cameraModule: CameraModule) = cameraView.setCameraModule(cameraModule)

    /** The legacy camera delivers every preview frame; its frame rate cannot be limited. */
    override fun setAnalyzerFpsLimit(fps: Float) {}

    /** The legacy camera's preview size is chosen by its host from the picture size. */
    override fun setLiveScannerResolution(scannerResolution: CameraLiveScannerResolution) {}

    /** The legacy camera's frames keep the preview's aspect ratio. */
    override fun setSquareFrameSizeEnabled(enabled: Boolean) {}

    // endregion

    // region focus, flash, zoom, orientation, snapping

    override fun autoFocus() = cameraView.autoFocus()

    override fun continuousFocus() = cameraView.continuousFocus()

    /** The legacy camera API gives no handle on the minimum focus distance. */
    override fun lockMinFocusDistance(lock: Boolean) {}

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) = cameraView.setAutoFocusOnTouch(autoFocusOnTouch)

    /**
     * The request is recorded before the camera is touched. If no camera is open, or the camera
     * does not list the mode among its supported flash modes, the parameters stay unchanged but
     * isFlashEnabled still reports the request. The torch mode keeps the light on continuously.
     */
    override fun useFlash(useFlash: Boolean) {
        flashEnabled = useFlash
        cameraView.cameraParameters?.let { parameters ->
            val mode = if (useFlash) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            if (parameters.supportedFlashModes?.contains(mode) == true) {
                parameters.flashMode = mode
                // The edited parameters are assigned back to the view so that the change takes
                // effect.
                cameraView.cameraParameters = parameters
            }
        }
    }

    /**
     * This reports the last request, not whether the torch is actually on.
     */
    override fun isFlashEnabled(): Boolean = flashEnabled

    override fun setPhysicalZoom(zoomLevel: Float) = cameraView.setAbsoluteZoomValue(zoomLevel)

    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
        supportedZoomRange = zoomRange
    }

    override fun usePinchToZoom(usePinchToZoom: Boolean) = cameraView.usePinchToZoom(usePinchToZoom)

    /**
     * lockPicture is ignored here. The orientation changes only when the context is an Activity
     * itself, and sensor landscape allows both landscape directions.
     */
    override fun lockToLandscape(lockPicture: Boolean) {
        (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun lockToPortrait(lockPicture: Boolean) {
        (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * Gives the choice of orientation back to the system. Like the locks, it does nothing unless
     * the context is an Activity.
     */
    override fun unlockOrientation() {
        (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /** Without the animation, the shutter moment plays nothing. */
    override fun isSnapAnimationEnabled(enabled: Boolean) {
        // Enabling the animation installs a new capture wrapper for this view each time. Disabling
        // it installs an empty callback.
        cameraView.setCaptureCallback(if (enabled) GalleroCameraViewCaptureCallback(this) else CaptureCallback { })
    }

    override fun setShutterSound(enabled: Boolean) = cameraView.setShutterSound(enabled)

    /** The legacy camera adjusts exposure itself. */
    override fun setSnappingAutoAdjustment(enabled: Boolean) {}

    /** Pictures are always taken at the largest size the camera offers. */
    override fun setForceMaxSnappingQuality(enabled: Boolean) {}

    /** Pictures are always taken at the largest size the camera offers. */
    override fun setForceMaxSnappingSize(enabled: Boolean) {}

    // endregion
}
