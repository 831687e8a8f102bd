/*
 * Simulates a camera view by reading image files from paths that the mock configuration's resource
 * provider supplies, and feeds them to frame handlers and picture callbacks. Attaching to a window
 * or resuming starts startPreview, which runs calculatePreviewSize to record the view size and
 * start the frame loop, either at once or after the first layout pass. The loop in
 * prepareDebugImage reloads the frame file when its path or length changes, sizes the preview and
 * the nested polygon view from it, and passes the cached bitmap to every registered handler on
 * each tick. takePicture loads a separate captured image and passes it to the picture callbacks.
 * Any reportError call sets errorShown, which stops the loop and blocks every later restart, and
 * most camera-control methods here do nothing.
 */
package io.gallero.sdk.ui.camera.mock

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.gallero.common.Result
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.CaptureCallback
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.IFinderCoreMath
import io.gallero.sdk.camera.IFinderView
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.camera.databinding.GalleroFenriZoViewBinding
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator
import io.gallero.sdk.ui.BasePolygonView
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui.camera.CameraStateCallbackWrapper
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.UiZoomDelegate
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandler
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandlerImpl
import io.gallero.sdk.ui.camera.util.ScaleTypeTransform
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.view.unwrapLifecycleOwner
import io.gallero.tools.utils.kotlin.reduceToEven
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException

/**
 * A mock implementation of [IGalleroCameraView].
 **/
class GalleroFenriZoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    configuration: CameraViewType.Mock? = null
) : FrameLayout(context, attrs), IGalleroCameraView, UiZoomDelegate, DefaultLifecycleObserver,
    FinderViewAttributeHandler {
    // region Properties

    private val finderViewAttributeHandler = FinderViewAttributeHandlerImpl(context, attrs)

    /**
     * An explicit constructor argument wins; otherwise the globally provided camera view type is
     * used when it is Mock, and construction throws for any other type, including when the view is
     * inflated from XML without a Mock provider.
     */
    internal val mockConfiguration: CameraViewType.Mock =
        configuration ?: GalleroCameraViewConfigurationProvider.cameraViewType as? CameraViewType.Mock
        ?: throw IllegalStateException("GalleroFenriZoView requires CameraViewType.Mock as input configuration")


    /**
     * previewJob covers measurement and the open callback, and debugImageJob runs the endless
     * frame loop; stopPreview cancels both and sets them to null.
     */
    private var previewJob: Job? = null
    private var debugImageJob: Job? = null

    /**
     * Stays -1 until calculatePreviewSize copies the measured size; loadFrameImage uses these
     * values to derive the preview size.
     */
    private var viewWidth: Int = -1
    private var viewHeight: Int = -1
    /**
     * Every assignment is passed through reduceToEven before it is stored; -1 means no frame has
     * been sized yet.
     */
    private var previewWidth: Int = -1
        set(value) {
            field = reduceToEven(value)
        }
    private var previewHeight: Int = -1
        set(value) {
            field = reduceToEven(value)
        }

    /**
     * add, remove and the per-frame snapshot in deliverFrame all lock on this set itself.
     */
    private val frameHandlers: MutableSet<FrameHandler> = mutableSetOf()
    private var cameraOpenCallback: CameraOpenCallback? = null
    internal val pictureCallbacks: MutableSet<BasePictureCallback> = mutableSetOf()
    /**
     * Each wrapper keeps the original callback, so removeCameraStateCallback can match it by
     * identity and unregister the wrapper from the lifecycle.
     */
    private val cameraStateCallbackWrappers: MutableSet<CameraStateCallbackWrapper> = mutableSetOf()
    private val takePictureCallbacks: MutableSet<CameraTakePictureCallback> = mutableSetOf()

    /**
     * Chooses between fill and fit in preview sizing, polygon scaling, the finder rectangle and
     * the visible rectangle; FILL_IN is used until setPreviewMode changes it.
     */
    private var previewMode = CameraPreviewMode.FILL_IN
    internal var captureCallback: CaptureCallback? = null
    /**
     * When set, this takes precedence over the finder view's own math, and deliverFrame then
     * measures finder padding against this view rather than against the overlay.
     */
    var finderCoreMath: IFinderCoreMath? = null
    /**
     * The getter tries the explicitly set owner, then one unwrapped from the context, then the
     * view tree owner. The setter registers this view as an observer, so onPause and onResume
     * follow the new owner.
     */
    override var lifecycleOwner: LifecycleOwner? = null
        get() {
            var owner = field
            if (owner == null) {
                owner = unwrapLifecycleOwner(context)
            }
            if (owner == null) {
                owner = findViewTreeLifecycleOwner()
            }
            return owner
        }
        set(value) {
            field = value
            value?.lifecycle?.addObserver(this)
        }

    /**
     * Null when no owner can be found; every launch through it is then skipped and the matching
     * job stays null.
     */
    private val viewLifecycleScope: LifecycleCoroutineScope?
        get() = lifecycleOwner?.lifecycleScope

    // Looks for the finder view in the parent and, failing that, in the grandparent
    private val finderView: IFinderView?
        get() {
            // Looks the finder up by finderViewId, and returns null when the view is not attached
            // or the found view is not an IFinderView.
            val parentGroup = parent as? ViewGroup ?: return null
            val view = parentGroup.findViewById<View>(finderViewId)
                ?: (parentGroup.parent as? ViewGroup)?.findViewById<View>(finderViewId)
                ?: return null
            return view as? IFinderView
        }

    /**
     * Fixed at 1..1 because every zoom setter here does nothing.
     */
    override var supportedZoomRange: ZoomRange = ZoomRange(1.0f, 1.0f)

    internal val delayBetweenFramesMs = mockConfiguration.delayBetweenFramesMs
    private val imageFileReadAttemptLimit = mockConfiguration.imageFileReadAttemptLimit
    private val imageFileReadAttemptDelay = mockConfiguration.imageFileReadAttemptDelay

    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Only stored and read back through delayAfterFocusCompleteMs; no focus step uses it here.
     */
    private var focusDelayMs: Long = -1
    /**
     * Counted across all frame loads and never reset here, so once the limit is spent a later
     * missing file is reported at once without any wait.
     */
    private var readAttemptCount: Int = 0
    /**
     * Length of the last loaded frame file; shouldReloadFrame compares it with the current length.
     */
    internal var lastFrameFileLength: Long = 0
    /**
     * Set by reportError and never cleared here, so after one error the loop, onResume and
     * calculatePreviewSize all stay stopped.
     */
    private var errorShown: Boolean = false

    /**
     * Wraps the bitmap that deliverFrame is handing out; it is closed at the end of that call or
     * on an early return.
     */
    private var currentFrame: ImageRef? = null

    /**
     * Inflated straight into this view; its imageView shows the debug frame.
     */
    internal val binding: GalleroFenriZoViewBinding = GalleroFenriZoViewBinding.inflate(
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
        this,
        true
    )

    /**
     * Passed to picture callbacks as the image orientation: 0 after a landscape lock with
     * lockPicture, 90 after a portrait lock or unlockOrientation.
     */
    internal var pictureOrientation: Int = 0
    /**
     * Last decoded and downscaled frame; deliverFrame reuses it on every tick until loadFrameImage
     * replaces it.
     */
    internal var previewBitmap: Bitmap? = null
    private var takePictureJob: Job? = null

    // endregion

    // region IGalleroCameraView methods
    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        // The wrapper observes the lifecycle from the moment it is added, provided an owner can be
        // found.
        val cameraStateCallbackWrapper = CameraStateCallbackWrapper(cameraStateCallback).also {
            lifecycleOwner?.lifecycle?.addObserver(it)
        }
        cameraStateCallbackWrappers.add(cameraStateCallbackWrapper)
    }

    override fun addFrameHandler(frameHandler: FrameHandler) {
        synchronized(frameHandlers) {
            frameHandlers.add(frameHandler)
        }
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks.add(pictureCallback)
    }

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        takePictureCallbacks.add(cameraTakePictureCallback)
    }

    override fun autoFocus() {}

    override fun continuousFocus() {}

    override var delayAfterFocusCompleteMs: Long
        get() = focusDelayMs
        set(value) {
            focusDelayMs = value
        }

    /**
     * Only an exact class match is returned, so a handler that is a subclass of clazz is not
     * found.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? {
        return frameHandlers.firstOrNull { it.javaClass == clazz } as? T
    }

    override val finderViewId: Int
        get() = finderViewAttributeHandler.finderViewId

    override var pinchToZoomListener: GalleroCameraXView.PinchToZoomCallback?
        get() = null
        set(value) {}

    override fun isFlashEnabled(): Boolean = false

    override fun isSnapAnimationEnabled(enabled: Boolean) {}

    override fun lockMinFocusDistance(lock: Boolean) {}

    /**
     * Requests a sensor-driven landscape orientation only when the context is an Activity; the
     * picture orientation changes only when lockPicture is true.
     */
    override fun lockToLandscape(lockPicture: Boolean) {
        (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        if(lockPicture) {
            pictureOrientation = 0
        }
    }

    override fun lockToPortrait(lockPicture: Boolean) {
        (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        if(lockPicture) {
            pictureOrientation = 90
        }
    }

    /**
     * Registers for lifecycle events before starting, so a later pause stops the frame loop this
     * call starts.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleOwner?.lifecycle?.addObserver(this)
        startPreview()
    }

    /**
     * Unregisters first, so no lifecycle event can restart the preview while it is being torn
     * down.
     */
    override fun onDetachedFromWindow() {
        lifecycleOwner?.lifecycle?.removeObserver(this)
        stopPreview()
        super.onDetachedFromWindow()
    }

    /**
     * Cancels the frame loop and any pending capture along with the preview job.
     */
    override fun onPause(owner: LifecycleOwner) {
        stopPreview()
        super.onPause(owner)
    }

    /**
     * After an error the preview is never restarted, so the error toast is not repeated on each
     * resume.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (errorShown) {
            return
        }

        startPreview()
    }

    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        // filter builds a separate list, so removing from the set inside forEach does not disturb
        // the iteration.
        cameraStateCallbackWrappers.filter { it.stateCallback === cameraStateCallback }
            .forEach { callback ->
                lifecycleOwner?.lifecycle?.removeObserver(callback)
                cameraStateCallbackWrappers.remove(callback)
            }
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        synchronized(frameHandlers) {
            frameHandlers.remove(frameHandler)
        }
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks.remove(pictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        takePictureCallbacks.remove(cameraTakePictureCallback)
    }

    /**
     * Cancels the running jobs first, so two frame loops never run at the same time.
     */
    override fun restartPreview() {
        stopPreview()
        startPreview()
    }

    override fun setAnalyzerFpsLimit(fps: Float) {}

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {}

    override fun setCameraModule(cameraModule: CameraModule) {}

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback
    }

    override fun setCaptureCallback(captureCallback: CaptureCallback?) {
        this.captureCallback = captureCallback
    }

    override fun setForceMaxSnappingQuality(enabled: Boolean) {}

    override fun setForceMaxSnappingSize(enabled: Boolean) {}

    override fun setLiveScannerResolution(scannerResolution: CameraLiveScannerResolution) {}

    override fun setPhysicalZoom(zoomLevel: Float) {}
    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {}

    override fun setPreviewMode(mode: CameraPreviewMode) {
        previewMode = mode
    }

    override fun setShutterSound(enabled: Boolean) {}

    override fun setSnappingAutoAdjustment(enabled: Boolean) {}

    override fun setSquareFrameSizeEnabled(enabled: Boolean) {}

    override fun setUiZoomLevel(zoomLevel: Float) {}

    /**
     * Any earlier job is cancelled first. The job runs on the lifecycle scope, and onCameraOpened
     * fires even when calculatePreviewSize returned early because of an error or handed the start
     * to a layout listener.
     */
    override fun startPreview() {
        previewJob?.cancel()
        previewJob =
            viewLifecycleScope?.launch {
                calculatePreviewSize()
                cameraOpenCallback?.onCameraOpened()
            }
    }

    /**
     * Cancels the frame loop, the pending capture and the preview job, and clears all three
     * references.
     */
    override fun stopPreview() {
        debugImageJob?.cancel()
        debugImageJob = null
        takePictureJob?.cancel()
        takePictureJob = null
        previewJob?.cancel()
        previewJob = null
    }

    override fun takePicture(acquireFocus: Boolean) {
        takePicture(acquireFocus, false)
    }

    override fun unlockOrientation() {
        (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        pictureOrientation = 90
    }

    /**
     * Returns only when a lifecycle is known and is below STARTED; with no owner the check passes,
     * but no job is launched because the scope is null.
     */
    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        if (lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == false) {
            return
        }

        takePictureJob =
            viewLifecycleScope?.launch {
                // A missing captured file goes through isFrameFileMissing, which reports an error
                // and so also stops the frame loop.
                val image = loadTakenPictureImage() ?: return@launch
                val captureInfo = CaptureInfo(imageOrientation = pictureOrientation, isCapturedAutomatically = isCapturedAutomatically)
                // Every callback gets the same image with an empty polygon list; the shown code
                // does not invoke the take-picture callbacks.
                pictureCallbacks.forEach { it.onPictureTakenInternal(image, captureInfo.imageOrientation, emptyList(), captureInfo.isCapturedAutomatically) }
            }
    }

    override fun usePinchToZoom(usePinchToZoom: Boolean) {}

    override fun useFlash(useFlash: Boolean) {}

    /**
     * Returns the same instance when both sides fit. Otherwise it scales by the longer side:
     * 4000x3000 with a limit of 1920 gives a scale of 0.48 and a result of 1920x1440.
     */
    fun downscaleBitmap(bitmap: Bitmap, maxImageSideSize: Int = MAX_IMAGE_SIDE_SIZE): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= maxImageSideSize && height <= maxImageSideSize) {
            return bitmap
        }
        val matrix = Matrix()
        if (width > maxImageSideSize || height > maxImageSideSize) {
            val scale = maxImageSideSize / (if (width > height) width.toFloat() else height.toFloat())
            matrix.postScale(scale, scale)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
    }

    /**
     * Records the view size, starts the frame loop now or after layout, and hides the sibling
     * finder and polygon views at most once each.
     */
    internal fun calculatePreviewSize() {
        if (errorShown) {
            return
        }

        val prepareDebugImage = ::prepareDebugImage

        viewWidth = measuredWidth
        viewHeight = measuredHeight

        // When the view is not measured yet, this waits for a layout pass. A layout that still
        // reports zero size counts as an error, and the listener is removed after a successful
        // start or after that error.
        if (viewHeight == 0 || viewWidth == 0) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewWidth = measuredWidth
                    viewHeight = measuredHeight

                    if (viewHeight == 0 || viewWidth == 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        reportError("Camera view size is invalid: ${viewWidth}x${viewHeight}")
                        return
                    }

                    prepareDebugImage()

                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        } else {
            prepareDebugImage()
        }

        // Searches only the direct children of the parent, unlike the finderView getter, and the
        // flag stops the search after the first hit.
        if (mockConfiguration.tryHideFinderView && !finderViewHidden) {
            val finderView = parent.let { parentView ->
                (parentView as? ViewGroup)?.children?.firstOrNull { view -> view is IFinderView }
            }
            if (finderView != null) {
                finderView.isGone = true
                finderViewHidden = true
            }
        }

        // Same rule for the first sibling that is a BasePolygonView.
        if (mockConfiguration.tryHidePolygonView && !polygonViewHidden) {
            val polygonView = parent.let { parentView ->
                (parentView as? ViewGroup)?.children?.firstOrNull { view -> view is BasePolygonView }
            }
            if (polygonView != null) {
                polygonView.isGone = true
                polygonViewHidden = true
            }
        }
    }

    /**
     * Both flags are never reset, so a view that becomes visible again later is not hidden a
     * second time.
     */
    private var finderViewHidden = false
    private var polygonViewHidden = false

    /**
     * Waits for the file, decodes and downscales it, derives the preview size, and resizes the
     * nested views. Every failure goes through reportError, which ends the loop.
     */
    internal suspend fun loadFrameImage(path: String) {
        if (errorShown)
            return

        var file = File(path)

        // The file may still be written by another process, so retry a limited number of times
        if (readAttemptCount < imageFileReadAttemptLimit) {
            if (!(file.exists() && file.length() > 0)) {
                delay(imageFileReadAttemptDelay)
                while (true) {
                    logger.w(
                        TAG,
                        "Attempt ${++readAttemptCount} to re-read frame image file: ${file.absolutePath}"
                    )
                    file = File(path)
                    if (readAttemptCount >= imageFileReadAttemptLimit || (file.exists() && file.length() > 0)) {
                        break
                    }
                    delay(imageFileReadAttemptDelay)
                }
            }
        }

        // Checked again after the retries, because the loop also breaks when the limit is reached
        // while the file is still missing.
        if (!file.exists() || file.length() == 0L) {
            reportError("Frame image file (${file.absolutePath}) not found or is of zero length.")
            return
        }

        // Stored before decoding, so a file that fails to decode still counts as loaded at this
        // length.
        lastFrameFileLength = file.length()

        // Encryption is disabled for the read, and the ImageRef is closed once its bitmap is
        // extracted; a failed conversion yields null.
        val decodedBitmap = ImageRef.fromPath(file.absolutePath, PathImageLoadOptions(encryptionMode = EncryptionMode.DISABLED))?.let {
            val loaded = it.toBitmap().getOrNull()
            it.close()
            loaded
        }
        val bitmap = decodedBitmap?.let { downscaleBitmap(it, MAX_IMAGE_SIDE_SIZE) }
        // Assigned even when null, so a failed decode also clears the previous frame.
        previewBitmap = bitmap

        if (bitmap == null) {
            reportError("Failed to decode bitmap from file: ${file.absolutePath}")
            return
        }

        // FILL_IN matches the view's longer side and derives the other side from the bitmap's
        // aspect ratio. For a 1080x1920 view and a 1920x1440 bitmap this gives 2560x1920, while
        // FIT_IN gives 1080x810. Integer division truncates both.
        if (previewMode == CameraPreviewMode.FILL_IN) {
            if (viewHeight > viewWidth) {
                previewHeight = viewHeight
                previewWidth = bitmap.width * viewHeight / bitmap.height
            } else {
                previewWidth = viewWidth
                previewHeight = bitmap.height * viewWidth / bitmap.width
            }
        } else {
            if (viewHeight > viewWidth) {
                previewWidth = viewWidth
                previewHeight = bitmap.height * viewWidth / bitmap.width
            } else {
                previewHeight = viewHeight
                previewWidth = bitmap.width * viewHeight / bitmap.height
            }
        }

        // Posted to the UI thread so the image view is updated there.
        if (mockConfiguration.showDebugImage) {
            post {
                showDebugImage(bitmap)
            }
        }

        // Layout changes to nested views run on the main dispatcher.
        withContext(Dispatchers.Main) {
            adjustNestedViewsSize()
        }
    }

    /**
     * The image view takes the preview size, and the FIT_XY scale type set in prepareDebugImage
     * stretches the bitmap to it.
     */
    private fun showDebugImage(bitmap: Bitmap?) {
        binding.imageView.updateLayoutParams {
            width = previewWidth
            height = previewHeight
        }
        binding.imageView.setImageBitmap(bitmap)
    }

    /**
     * Any earlier frame loop is cancelled. The cyan background stays visible wherever the debug
     * bitmap does not cover the image view.
     */
    private fun prepareDebugImage() {
        debugImageJob?.cancel()
        binding.imageView.setBackgroundColor(Color.CYAN)
        binding.imageView.scaleType = ImageView.ScaleType.FIT_XY

        if (!errorShown) {
            binding.imageView.isVisible = mockConfiguration.showDebugImage
            debugImageJob =
                viewLifecycleScope?.launch {
                    var loadedPath: String? = null
                    while (isActive) {
                        // Checked before and after the load, because loadFrameImage can report an
                        // error and return normally.
                        ensureNoError()
                        val framePath = checkFileSchema(mockConfiguration.resourceProvider.frameImagePath)
                        if (framePath != loadedPath || shouldReloadFrame(framePath)) {
                            loadFrameImage(framePath)
                            loadedPath = framePath
                        }
                        ensureNoError()
                        deliverFrame(previewBitmap)
                        delay(delayBetweenFramesMs)
                    }
                }
        }
    }

    // Sizes the polygon view to the area that the preview image covers in this view
    internal fun adjustNestedViewsSize() {
        val previewSize = Size(previewWidth, previewHeight)
        (finderCoreMath ?: finderView?.finderCoreMath)
            ?.setCameraParameters(previewSize.width, previewSize.height, previewMode)

        val bufferSize = Size(previewWidth, previewHeight)
        val polygonView = children.firstOrNull { it is BasePolygonView }
            ?: (parent as? ViewGroup)?.children?.firstOrNull { it is BasePolygonView }
            ?: return

        val scale = when (previewMode) {
            CameraPreviewMode.FIT_IN -> ScaleTypeTransform.getFitScaleWithBufferAspectRatio(this, bufferSize)
            CameraPreviewMode.FILL_IN -> ScaleTypeTransform.getFillScaleWithBufferAspectRatio(this, bufferSize)
        }
        val containerWidth = measuredWidth.toFloat()
        val containerHeight = measuredHeight.toFloat()
        val scaledWidth = scale.first * containerWidth
        val scaledHeight = scale.second * containerHeight
        // The cast requires the polygon view to sit inside a FrameLayout; any other parent makes
        // it throw.
        val polygonLayoutParams = polygonView.layoutParams as FrameLayout.LayoutParams
        polygonLayoutParams.width = scaledWidth.toInt()
        polygonLayoutParams.height = scaledHeight.toInt()
        polygonView.layoutParams = polygonLayoutParams
        // Half the leftover space on each axis centers the polygon over the preview area.
        polygonView.translationX = (containerWidth - scaledWidth) / 2
        polygonView.translationY = (containerHeight - scaledHeight) / 2
    }

    internal fun checkFileSchema(path: String): String {
        val uri = path.toUri()
        if (uri.scheme == "file") {
            return uri.path ?: ""
        }
        return path
    }

    /**
     * Builds the finder and visible areas, crops the frame once for each handler cropping mode,
     * and offers the results to the handlers in order until one consumes it.
     */
    internal fun deliverFrame(bitmap: Bitmap?) {
        currentFrame = ImageRef.fromBitmap(bitmap ?: return)
        val frameWidth = bitmap?.width ?: 0
        val frameHeight = bitmap?.height ?: 0
        val finderOverlayView = finderView as? FinderOverlayView

        // Finder area relative to the preview, in the range 0..1
        val finderRect: RectF? = if (finderCoreMath != null || finderOverlayView != null) run {
            val drawingRect = Rect()
            val coreMath = finderCoreMath
            val containerWidth: Int
            val containerHeight: Int
            val finderBounds: Rect
            if (coreMath != null) {
                containerWidth = measuredWidth
                containerHeight = measuredHeight
                finderBounds = Rect(
                    coreMath.overlayLeftPadding,
                    coreMath.overlayTopPadding,
                    containerWidth - coreMath.overlayRightPadding,
                    containerHeight - coreMath.overlayBottomPadding
                )
            } else {
                val overlayCoreMath = finderOverlayView?.finderCoreMath
                if (finderOverlayView == null || overlayCoreMath == null || finderOverlayView.visibility != View.VISIBLE) {
                    return@run null
                }
                val parentGroup = finderOverlayView.parent as ViewGroup
                containerWidth = parentGroup.measuredWidth
                containerHeight = parentGroup.measuredHeight
                finderOverlayView.getDrawingRect(drawingRect)
                parentGroup.offsetDescendantRectToMyCoords(finderOverlayView, drawingRect)
                finderBounds = Rect(
                    drawingRect.left + overlayCoreMath.overlayLeftPadding,
                    drawingRect.top + overlayCoreMath.overlayTopPadding,
                    drawingRect.right - overlayCoreMath.overlayRightPadding,
                    drawingRect.bottom - overlayCoreMath.overlayBottomPadding
                )
            }
            // FILL_IN scales by the larger ratio and FIT_IN by the smaller. With a 1080x1920
            // container and a 2560x1920 preview in fill mode, the width becomes 2560 and offsetX
            // is 740, so a finder left edge at 100 maps to (100+740)/2560, about 0.33.
            val previewHeightD = previewHeight.toDouble()
            val heightRatio = containerHeight / previewHeightD
            val previewWidthD = previewWidth.toDouble()
            val widthRatio = containerWidth / previewWidthD
            val scaledWidth: Int
            val scaledHeight: Int
            if (if (previewMode == CameraPreviewMode.FILL_IN) !(heightRatio > widthRatio) else heightRatio > widthRatio) {
                scaledHeight = (previewHeightD * widthRatio).toInt()
                scaledWidth = containerWidth
            } else {
                scaledWidth = (previewWidthD * heightRatio).toInt()
                scaledHeight = containerHeight
            }
            val offsetX = (scaledWidth - containerWidth) / 2
            val offsetY = (scaledHeight - containerHeight) / 2
            RectF(
                clampToUnit((finderBounds.left + offsetX) / scaledWidth.toFloat()),
                clampToUnit((finderBounds.top + offsetY) / scaledHeight.toFloat()),
                clampToUnit((offsetX + finderBounds.right) / scaledWidth.toFloat()),
                clampToUnit((offsetY + finderBounds.bottom) / scaledHeight.toFloat())
            )
        } else {
            null
        }

        // Part of the frame that is visible in this view, in the range 0..1
        val visibleRect = if (previewMode == CameraPreviewMode.FIT_IN) {
            RectF(0.0f, 0.0f, 1.0f, 1.0f)
        } else {
            val containerWidth = measuredWidth
            val containerHeight = measuredHeight
            val frameHeightD = frameHeight.toDouble()
            val heightRatio = containerHeight / frameHeightD
            val frameWidthD = frameWidth.toDouble()
            val widthRatio = containerWidth / frameWidthD
            val scaledWidth: Int
            val scaledHeight: Int
            if (heightRatio > widthRatio) {
                scaledWidth = (frameWidthD * heightRatio).toInt()
                scaledHeight = containerHeight
            } else {
                scaledHeight = (frameHeightD * widthRatio).toInt()
                scaledWidth = containerWidth
            }
            val offsetX = (scaledWidth - containerWidth) / 2
            val offsetY = (scaledHeight - containerHeight) / 2
            RectF(
                clampToUnit(offsetX / scaledWidth.toFloat()),
                clampToUnit(offsetY / scaledHeight.toFloat()),
                clampToUnit((scaledWidth - offsetX) / scaledWidth.toFloat()),
                clampToUnit((scaledHeight - offsetY) / scaledHeight.toFloat())
            )
        }

        // Converts the normalized finder rectangle to pixel coordinates in the frame.
        val finderFrameRect: Rect?
        val finderPolygon: List<PointF>
        if (finderRect != null) {
            val frameWidthF = frameWidth.toFloat()
            val frameHeightF = frameHeight.toFloat()
            finderFrameRect = Rect(
                (finderRect.left * frameWidthF).toInt(),
                (finderRect.top * frameHeightF).toInt(),
                (frameWidthF * finderRect.right).toInt(),
                (frameHeightF * finderRect.bottom).toInt()
            )
            // A rectangle outside the frame or with no area skips this tick: the frame is closed
            // and no handler is called.
            if (finderFrameRect.left < 0 || finderFrameRect.left > frameWidth ||
                finderFrameRect.top < 0 || finderFrameRect.top > frameHeight ||
                finderFrameRect.right < 0 || finderFrameRect.right > frameWidth ||
                finderFrameRect.bottom < 0 || finderFrameRect.bottom > frameHeight ||
                finderFrameRect.width() <= 0 || finderFrameRect.height() <= 0
            ) {
                logger.e("Camera", "Finder overlay layout does not fit to the Camera preview frame.")
                currentFrame?.close()
                return
            }
            finderPolygon = listOf(
                PointF(finderRect.left, finderRect.top),
                PointF(finderRect.right, finderRect.top),
                PointF(finderRect.right, finderRect.bottom),
                PointF(finderRect.left, finderRect.bottom)
            )
        } else {
            finderPolygon = emptyList()
            finderFrameRect = null
        }

        // Each cropping mode is computed once and shared by every handler that uses it. A failed
        // crop falls back to the full frame, and no crop is made without a finder.
        val frames = mutableMapOf<FrameHandler.FrameCroppingMode, ImageRef>()
        val cropRects = mutableMapOf<FrameHandler.FrameCroppingMode, Rect>()
        val fullFrame = currentFrame!!
        frames[FrameHandler.FrameCroppingMode.FullFrame] = fullFrame
        frameHandlers.forEach { handler ->
            val croppingMode = handler.frameCroppingMode
            if (croppingMode != FrameHandler.FrameCroppingMode.FullFrame && !frames.containsKey(croppingMode)) {
                val cropRect = if (finderFrameRect != null) {
                    CameraImageUtils.calculateModifiedRect(
                        croppingMode,
                        finderFrameRect,
                        fullFrame.info().getOrThrow().width,
                        fullFrame.info().getOrThrow().height,
                        0
                    )
                } else {
                    null
                }
                val croppedFrame = if (cropRect != null) {
                    val result = GalleroSdkImageManipulator.create().cropRect(fullFrame, RectF(cropRect))
                    (result as? Result.Success<ImageRef>)?.data ?: fullFrame
                } else {
                    fullFrame
                }
                frames[croppingMode] = croppedFrame
                if (cropRect != null) {
                    cropRects[croppingMode] = cropRect
                }
            }
        }

        // The full frame is not needed if a finder is used and no handler asks for it
        if (finderFrameRect != null &&
            frameHandlers.none { it.frameCroppingMode == FrameHandler.FrameCroppingMode.FullFrame }
        ) {
            frames.remove(FrameHandler.FrameCroppingMode.FullFrame)
            if (frames.values.none { it === fullFrame }) fullFrame.close()
        }

        // Handlers run on a copy taken under the lock, so adding or removing a handler during
        // delivery does not affect this frame.
        val handlers = synchronized(frameHandlers) { frameHandlers.toList() }
        // Stop passing the frame on once a handler has consumed it
        var frameHandled = false
        handlers.forEach { handler ->
            if (frameHandled) return@forEach
            val frameImage = frames[handler.frameCroppingMode] ?: return@forEach
            val cropRect = cropRects[handler.frameCroppingMode]
            // Each handler gets the image for its mode, that mode's crop rect when one was
            // computed, and the visible area; the remaining arguments are the same for every
            // frame.
            frameHandled = handler.processFrame(
                FrameHandler.Frame(
                    frameImage,
                    previewBitmap?.width!!,
                    previewBitmap?.height!!,
                    0,
                    cropRect,
                    visibleRect,
                    0,
                    0,
                    CameraModule.BACK,
                    false
                )
            )
        }

        // Crops are closed separately, and the full frame is closed once only if it is still in
        // the map, so no image is closed twice.
        frames.values.filter { it !== fullFrame }.forEach { it.close() }
        if (frames.values.any { it === fullFrame }) fullFrame.close()
        frames.clear()
    }

    /**
     * Throwing a CancellationException ends the coroutine as cancelled rather than as failed, so
     * the frame loop stops without an error being reported.
     */
    internal fun CoroutineScope.ensureNoError() {
        if (errorShown) {
            throw CancellationException("Cancelled due to error shown.")
        }
    }

    /**
     * Returns null without an error when no captured path is configured, and with an error when
     * the file is missing or empty.
     */
    internal fun loadTakenPictureImage(): ImageRef? {
        val capturedImagePath = mockConfiguration.resourceProvider.capturedImagePath ?: return null
        val file = File(checkFileSchema(capturedImagePath))
        if (isFrameFileMissing(file)) {
            return null
        }
        return ImageRef.fromPath(file.absolutePath)
    }

    /**
     * A rewritten file with the same length is not reloaded. File.length is 0 for a missing file,
     * so a deleted file counts as changed whenever the last length was not 0.
     */
    internal fun shouldReloadFrame(path: String): Boolean {
        if (!mockConfiguration.forceImageUploadOnSamePath) {
            return false
        }
        return lastFrameFileLength != File(path).length()
    }

    internal fun isFrameFileMissing(file: File): Boolean {
        if (!(file.exists() && file.length() > 0)) {
            reportError(" image file (${file.absolutePath}) not found or is of zero length.")
            return true
        }
        return false
    }

    /**
     * The flag is set synchronously, so the very next ensureNoError check sees it. The toast is
     * launched on the lifecycle scope and is skipped when there is no owner.
     */
    internal fun reportError(errorMessage: String) {
        logger.e(TAG, errorMessage)
        viewLifecycleScope?.launch {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
        }
        errorShown = true
    }

    /**
     * Keeps normalized coordinates within 0..1 even when finder bounds or offsets extend past the
     * scaled preview.
     */
    private fun clampToUnit(value: Float): Float {
        if (value < 0.0f) {
            return 0.0f
        }
        if (value > 1.0f) {
            return 1.0f
        }
        return value
    }

    companion object {
        private const val TAG = "GalleroFenriZoView"
        /**
         * Default limit for the longer side in downscaleBitmap; loadFrameImage passes it
         * explicitly.
         */
        private const val MAX_IMAGE_SIDE_SIZE = 1920
    }
}
