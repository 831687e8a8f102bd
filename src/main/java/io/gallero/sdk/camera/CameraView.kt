/*
 * Camera preview view built on the commonsware CameraView that adds tap-to-focus with a drawn
 * indicator, a timed fallback to continuous focus, pinch and programmatic zoom, and conversion of
 * finder and visible regions into frame-relative coordinates. A tap goes through onTouchEvent,
 * which sets touchFocusRect; autoFocus then turns that rect into focus and metering areas via
 * getAreas, and onAutoFocus recolours the indicator and records lastFocusTime.
 * continuousFocusRunnable is scheduled 5 s after each autoFocus and 1 s after each preview start,
 * and switches the camera to continuous focus unless a focus result removes it first. onResume
 * must run before preview calls, because previewResumed gates startPreview, stopPreview and
 * startPreviewSync. Zoom setters store their value and post the work to the view's handler, and
 * startPreviewSync applies the stored values again.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.commonsware.cwac.camera.PictureTransaction
import com.commonsware.cwac.camera.qnb
import com.commonsware.cwac.camera.qne
import com.commonsware.cwac.camera.qnt
import com.commonsware.cwac.camera.qnw
import com.commonsware.cwac.camera.qnz

import io.gallero.sdk.base.R
import io.gallero.sdk.exceptions.camera.CameraParametersException
import io.gallero.sdk.ui.BasePolygonView
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.util.ScaleTypeTransform
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.Utils

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Several methods cast cameraHost to CameraHost, so the host installed on this view must be that
 * type or those calls throw ClassCastException.
 */
class CameraView(context: Context) : com.commonsware.cwac.camera.CameraView(context) {
    /**
     * Square in view pixels, 150 px on a side, around the last tap. It is drawn by dispatchDraw,
     * takes precedence over focusPoints in getAreas, and is cleared by startPreviewSync.
     */
    private var touchFocusRect: Rect? = null
    /**
     * Used only to schedule and cancel continuousFocusRunnable; it is separate from the View's own
     * getHandler(), which the zoom and shutter methods post to.
     */
    private val handler: Handler = Handler()
    /**
     * Wall-clock ms of the last successful autofocus, or 0 after a failed one. autoFocus does
     * nothing new until 3000 ms have passed since this time.
     */
    private var lastFocusTime: Long = 0
    /**
     * True from the start of an autoFocus request until onAutoFocus or cancelAutoFocus. While
     * true, isAutoFocusAvailable returns false, which blocks overlapping requests and tap focus.
     */
    private var autoFocusInProgress: Boolean = false
    private var touchFocusMode: Boolean = true

    /**
     * Points in 0..1 frame coordinates; when present and no tap rect exists, getAreas focuses on
     * their bounding box.
     */
    private var focusPoints: List<PointF> = emptyList()

    /**
     * Runs 5 s after autoFocus and 1 s after startPreviewSync unless removed first by onAutoFocus,
     * cancelAutoFocus or onPause.
     */
    private val continuousFocusRunnable = Runnable {
        continuousFocus()
    }

    /**
     * Null whenever pinch zoom is disabled, so onTouchEvent then forwards nothing.
     */
    private var pinchZoomDetector: ScaleGestureDetector? = null

    /**
     * The paint colour also serves as state: white means the current tap has no focus result yet
     * (see showFocusIndicator).
     */
    private val focusPaint = Paint()

    /**
     * Its frameExecutor is shut down in onDetachedFromWindow, and its preview callback is cleared
     * under its lock in onPause.
     */
    private val previewFrameDispatcher = PreviewFrameDispatcher(this)
    val previewBuffer: PreviewBuffer
        get() = previewFrameDispatcher
    internal val logger: Logger = LoggerProvider.getLogger()
    private var camera: Camera? = null
    /**
     * Set by onResume and cleared by onPause; while false, startPreview, stopPreview and
     * startPreviewSync do nothing.
     */
    private var previewResumed = false
    /**
     * A no-op default, so callers never need null checks; the setter maps null back to it.
     */
    private var autofocusCallback = AutofocusCallback.NULL
    private var cameraOpenCallback = CameraOpenCallback.NULL
    /**
     * Id looked up in the grandparent view by calculateFinderRectF and layoutPreview; NO_ID turns
     * both finder steps off.
     */
    private var finderViewId = View.NO_ID
    /**
     * Atomic, because usePinchToZoom may be called off the UI thread while onTouchEvent reads it.
     */
    private val pinchToZoomEnabled = AtomicBoolean(true)
    /**
     * -1 means unset. Otherwise it is a fraction of the maxZoom index, and startPreviewSync
     * reapplies it.
     */
    private var opticalZoomLevel: Float = -1F
    /**
     * -1 means unset. Otherwise it is a zoom factor (for example 2.5 for 2.5x) that
     * applyAbsoluteZoom reapplies on each preview start.
     */
    private var normalizedZoomValue: Float = -1F
    /**
     * Fractions of the maxZoom index that bound pinch zoom and clamp opticalZoomLevel.
     */
    private var opticalZoomRange: ZoomRange = ZoomRange()
    /**
     * Pixel sizes read once from dimension resources in init.
     */
    internal val finderInnerThreshold: Int
    internal val finderOuterThreshold: Int

    init {
        focusPaint.color = resources.getColor(android.R.color.white)
        focusPaint.style = Paint.Style.STROKE
        focusPaint.strokeWidth = resources.getDimension(R.dimen.touch_focus_polygon_width)
        focusPaint.isAntiAlias = true
        finderInnerThreshold = context.resources.getDimensionPixelSize(R.dimen.default_finder_inner_threshold)
        finderOuterThreshold = context.resources.getDimensionPixelSize(R.dimen.default_finder_outer_threshold)
    }

    /**
     * Returns the visible part of the finder view as a rect relative (0..1) to a frame of the given size,
     * or null if there is no visible finder view.
     */
    internal fun calculateFinderRectF(frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): RectF? {
        // The finder is looked up in the grandparent, so both parent levels must exist and the
        // grandparent must be a ViewGroup.
        if (parent != null && parent.parent != null) {
            val parentView = parent.parent as? ViewGroup ?: return null
            if (finderViewId == View.NO_ID) {
                return null
            }
            val finderView = parentView.findViewById<View>(finderViewId)
            if (finderView != null && finderView.visibility == View.VISIBLE) {
                val parentWidth = parentView.measuredWidth
                val parentHeight = parentView.measuredHeight
                val finderRect = Rect()
                finderView.getDrawingRect(finderRect)
                // Moves the finder's drawing rect into grandparent coordinates, so it can be
                // compared with the grandparent's measured size.
                parentView.offsetDescendantRectToMyCoords(finderView, finderRect)
                var paddingLeft = finderView.paddingLeft
                var paddingTop = finderView.paddingTop
                var paddingRight = finderView.paddingRight
                var paddingBottom = finderView.paddingBottom
                // A FinderOverlayView's overlay paddings replace its ordinary view paddings when
                // the inner hole is measured.
                if (finderView is FinderOverlayView) {
                    paddingLeft = finderView.overlayLeftPadding
                    paddingRight = finderView.overlayRightPadding
                    paddingTop = finderView.overlayTopPadding
                    paddingBottom = finderView.overlayBottomPadding
                }
                val innerRect = Rect(
                        finderRect.left + paddingLeft,
                        finderRect.top + paddingTop,
                        finderRect.right - paddingRight,
                        finderRect.bottom - paddingBottom
                )
                // Scale factors that map the frame onto the grandparent in each dimension.
                val heightScale = parentHeight / frameHeight.toDouble()
                val widthScale = parentWidth / frameWidth.toDouble()
                val scaledWidth: Int
                val scaledHeight: Int
                // FILL_IN takes the larger scale, so the frame covers the parent and overflows one
                // side; other modes take the smaller scale, so the frame fits. Example: parent
                // 1080x1920, frame 1280x720 gives heightScale 2.667 and widthScale 0.844; FILL_IN
                // takes the else branch and yields 3413x1920.
                if (if (previewMode == CameraPreviewMode.FILL_IN) !(heightScale > widthScale) else heightScale > widthScale) {
                    scaledHeight = (frameHeight * widthScale).toInt()
                    scaledWidth = parentWidth
                } else {
                    scaledWidth = (frameWidth * heightScale).toInt()
                    scaledHeight = parentHeight
                }
                // Positive when the scaled frame overflows the parent (cropped), negative when it
                // is letterboxed. In the FILL_IN example offsetX = (3413-1080)/2 = 1166, so a
                // finder left edge at 100 px maps to (100+1166)/3413 ≈ 0.371.
                val offsetX = (scaledWidth - parentWidth) / 2
                val offsetY = (scaledHeight - parentHeight) / 2
                // Clamping to 0..1 keeps finder edges that lie over letterbox bars on the frame
                // border.
                val top = ((innerRect.top + offsetY) / scaledHeight.toFloat()).coerceIn(0f, 1f)
                val left = ((innerRect.left + offsetX) / scaledWidth.toFloat()).coerceIn(0f, 1f)
                val bottom = ((offsetY + innerRect.bottom) / scaledHeight.toFloat()).coerceIn(0f, 1f)
                val right = ((offsetX + innerRect.right) / scaledWidth.toFloat()).coerceIn(0f, 1f)
                return RectF(left, top, right, bottom)
            }
        }
        return null
    }

    /**
     * Returns the part of a frame of the given size that is visible in this view, relative (0..1) to the frame.
     */
    internal fun calculateVisibleRectF(frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): RectF {
        // In fit mode the whole frame is shown, so the full unit rect is returned without
        // measuring.
        if (previewMode == CameraPreviewMode.FIT_IN) {
            return RectF(0f, 0f, 1f, 1f)
        }
        val viewWidth = measuredWidth
        val viewHeight = measuredHeight
        val heightScale = viewHeight / frameHeight.toDouble()
        val widthScale = viewWidth / frameWidth.toDouble()
        val scaledWidth: Int
        val scaledHeight: Int
        // Always takes the larger scale, so the frame fills the view. Example: view 1080x1920,
        // frame 1280x720 gives scaledWidth 3413 and offsetX 1166, so the visible span is left
        // 0.342 to right 0.658, with top 0 and bottom 1.
        if (heightScale > widthScale) {
            scaledWidth = (frameWidth * heightScale).toInt()
            scaledHeight = viewHeight
        } else {
            scaledHeight = (frameHeight * widthScale).toInt()
            scaledWidth = viewWidth
        }
        val offsetX = (scaledWidth - viewWidth) / 2
        val offsetY = (scaledHeight - viewHeight) / 2
        val top = (offsetY / scaledHeight.toFloat()).coerceIn(0f, 1f)
        val left = (offsetX / scaledWidth.toFloat()).coerceIn(0f, 1f)
        val bottom = ((scaledHeight - offsetY) / scaledHeight.toFloat()).coerceIn(0f, 1f)
        val right = ((scaledWidth - offsetX) / scaledWidth.toFloat()).coerceIn(0f, 1f)
        return RectF(left, top, right, bottom)
    }

    /**
     * Builds a single Camera.Area in the camera's -1000..1000 space from, in order of precedence,
     * the tap rect, the focusPoints box, or a central 150x150 square.
     */
    private fun getAreas() : List<Camera.Area> {
        val rect = when {
            touchFocusRect != null -> {
                // Inside with, width and height resolve to this view's size, because Rect offers
                // width() only as a method. Example: a view 1080 wide with a tap at x=540 gives
                // left 465 → -139 and right 615 → 139.
                with(requireNotNull(touchFocusRect)) {
                    Rect(
                            toFocusCoordinate(left / width.toFloat()),
                            toFocusCoordinate(top / height.toFloat()),
                            toFocusCoordinate(right / width.toFloat()),
                            toFocusCoordinate(bottom / height.toFloat())
                    )
                }
            }

            // Vertically the area spans the points' full range; horizontally it is a fixed
            // 0.15-wide band around their centre. Example: x in 0.2..0.6 and y in 0.3..0.7 give
            // Rect(-350, -400, -50, 400).
            focusPoints.isNotEmpty() -> {
                // Starting bounds of 1 and 0 assume the points lie in 0..1.
                var (xMin, yMin) = 1.0f to 1.0f
                var (xMax, yMax) = 0.0f to 0.0f
                for (pos in focusPoints) {
                    xMin = min(pos.x, xMin)
                    xMax = max(pos.x, xMax)
                    yMin = min(pos.y, yMin)
                    yMax = max(pos.y, yMax)
                }

                val xCenter = (xMax + xMin) / 2

                Rect(
                        toFocusCoordinate(xCenter - 0.075f),
                        toFocusCoordinate(yMin),
                        toFocusCoordinate(xCenter + 0.075f),
                        toFocusCoordinate(yMax)
                )
            }

            else -> Rect(-75,-75,75,75)
        }

        // 1000 is the highest weight Camera.Area accepts, and it is the only area in the list.
        val area = Camera.Area(rect, 1000)
        val areas = ArrayList<Camera.Area>()
        areas.add(area)
        return areas
    }

    /**
     * Maps 0..1 onto -1000..1000 with clamping: 0.25 → -500, and 1.2 → 1400 → 1000.
     */
    private fun toFocusCoordinate(p: Float) : Int =
            max(min((2000f * p - 1000).roundToInt(), 1000), -1000)

    override fun dispatchDraw(canvas: Canvas) {
        // The parent draws the children first, so the focus rectangle appears above the preview.
        super.dispatchDraw(canvas)

        touchFocusRect?.let {
            canvas.drawRect(it, focusPaint)
        }
    }

    override fun isAutoFocusAvailable(): Boolean {
        logger.logMethod()

        // Reports false while this view's own focus request is pending, even if the library would
        // allow focus.
        return super.isAutoFocusAvailable() && !autoFocusInProgress
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rebuilds or drops the detector to match the pinch flag each time the view is attached.
        if (!this.pinchToZoomEnabled.get()) {
            this.pinchZoomDetector = null
        } else if (this.pinchZoomDetector == null) {
            this.pinchZoomDetector = ScaleGestureDetector(context, PinchZoomListener())
        }
    }

    override fun onAutoFocus(success: Boolean, camera: Camera) {
        logger.logMethod()
        // Posted to the UI thread, because the indicator, the flag and the runnable are all
        // managed there.
        post {
            // If the request was cancelled, the indicator and the superclass callback are skipped,
            // but the timestamp and autofocusCallback still run.
            if (autoFocusInProgress) {
                showFocusIndicator(success)
                handler.removeCallbacks(continuousFocusRunnable)
                autoFocusInProgress = false
                super@CameraView.onAutoFocus(success, camera)
            }
            // A failure resets the timestamp to 0, so the next autoFocus is not held back by the
            // 3000 ms limit.
            lastFocusTime = if (success) System.currentTimeMillis() else 0
            autofocusCallback.onAutoFocusCompleted()
        }
    }

    override fun onCameraOpen(camera: Camera) {
        logger.logMethod()
        super.onCameraOpen(camera)
        // Stored for the zoom and shutter-sound code, which reads camera.parameters directly.
        this.camera = camera
        // Posted so that cameraOpenCallback runs on the UI thread after super has finished.
        post { notifyCameraOpened(this) }
    }

    override fun onDetachedFromWindow() {
        logger.logMethod()
        super.onDetachedFromWindow()

        previewFrameDispatcher.frameExecutor.shutdown()
    }

    override fun onPause() {
        logger.logMethod()
        // Removed before super pauses, so continuousFocus does not touch parameters after the
        // camera has gone.
        handler.removeCallbacks(continuousFocusRunnable)
        super.onPause()
        previewResumed = false
        // The dispatcher's lock orders this clearing against frame delivery that also synchronizes
        // on the dispatcher.
        synchronized(previewFrameDispatcher) {
            previewFrameDispatcher.cameraView.setPreviewCallback(null)
        }
    }

    override fun onResume() {
        logger.logMethod()
        super.onResume()
        previewResumed = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any multi-pointer event goes to the pinch detector and first cancels pending focus, so
        // focus and zoom do not run together.
        if (pinchToZoomEnabled.get() && event.pointerCount > 1) {
            cancelAutoFocus()
            pinchZoomDetector?.onTouchEvent(event)
            return true
        } else if (event.action == MotionEvent.ACTION_DOWN && isAutoFocusAvailable() && touchFocusMode && event.pointerCount == 1) {
            // Resetting the paint to opaque white both restores an indicator hidden by alpha 0 and
            // marks it as awaiting a result.
            focusPaint.color = resources.getColor(android.R.color.white)
            val x = event.x
            val y = event.y
            val touchRect = 75f
            touchFocusRect = Rect(
                    (x - touchRect).toInt(),
                    (y - touchRect).toInt(),
                    (x + touchRect).toInt(),
                    (y + touchRect).toInt()
            )
            invalidate()
            autoFocus()
            return true
        } else {
            return super.onTouchEvent(event)
        }
    }

    fun addPictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        (cameraHost as CameraHost).addPictureCallback(pictureCallback)
    }

    /**
     * Posted to the UI thread. It requests focus only if 3000 ms have passed since the last
     * success and no request is pending. Otherwise it reports completion at once, so every call
     * ends in onAutoFocusCompleted.
     */
    override fun autoFocus() {
        logger.logMethod()
        post {
            if (System.currentTimeMillis() - lastFocusTime >= 3000 && isAutoFocusAvailable()) {
                handler.removeCallbacks(continuousFocusRunnable)
                // Fallback: if no focus result arrives within 5000 ms, continuousFocus takes over;
                // onAutoFocus removes this callback.
                handler.postDelayed(continuousFocusRunnable, 5000)

                autoFocusInProgress = true
                try {
                    val params = cameraParameters
                    Utils.enableAutoFocus(params)
                    // Focus and metering areas are set only when the device supports at least one.
                    if (params.maxNumFocusAreas > 0) {
                        params.focusAreas = getAreas()
                    }
                    if (params.maxNumMeteringAreas > 0) {
                        params.meteringAreas = getAreas()
                    }
                    // The edited parameters take effect only when they are assigned back here.
                    cameraParameters = params
                    // Posted only after the new parameters are in place.
                    com.commonsware.cwac.camera.CameraView.qnm.post(qnz(this))
                } catch (e: RuntimeException) {
                    logger.logException(e)
                }

            } else {
                autofocusCallback.onAutoFocusCompleted()
            }
        }
    }

    /**
     * The flag is cleared at once, so a later onAutoFocus skips the indicator. If the tap
     * indicator is still white, it turns red and then fades after 1 s; otherwise it is hidden.
     */
    override fun cancelAutoFocus() {
        logger.logMethod()
        com.commonsware.cwac.camera.CameraView.qnm.post(qnw(this))
        autoFocusInProgress = false
        handler.removeCallbacks(continuousFocusRunnable)
        post {
            showFocusIndicator(false)
        }
    }

    fun continuousFocus() {
        logger.logMethod()
        // Any pending single focus is cancelled before the mode switch, so its result cannot
        // reapply tap areas.
        cancelAutoFocus()
        try {
            val params = cameraParameters
            Utils.enableContinuousFocus(params)
            cameraParameters = params
        } catch (e: RuntimeException) {
            logger.logException(e)
        }

    }

    fun removePictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        (cameraHost as CameraHost).removePictureCallback(pictureCallback)
    }

    fun setAbsoluteZoomValue(zoom: Float) {
        // Stored before posting, so startPreviewSync can reapply it even if no handler is
        // available now, because getHandler() is null while detached.
        normalizedZoomValue = zoom

        getHandler()?.post {
            val camera = camera
            if (camera != null) {
                try {
                    val params = camera.parameters
                    // Ratios are in hundredths (100 = 1x). Example: ratios [100,150,200,300,400]
                    // with value 2.5 give min 1 and max 4, target 250, first ratio above it 300 at
                    // index 3, so index 2 (200) is chosen.
                    val zoomRatios = params.zoomRatios
                    val currentZoom: Int? = zoomRatios[params.zoom]
                    val maxZoom: Int = zoomRatios[params.maxZoom]
                    val minZoom: Int = zoomRatios[0]
                    // Integer division truncates: a top ratio of 350 gives 3.
                    val maxZoomRatio = (maxZoom / 100)
                    val minZoomRatio = (minZoom / 100)

                    val newZoom = findZoomIndex(
                        minZoomRatio,
                        maxZoomRatio,
                        params,
                        zoomRatios,
                        normalizedZoomValue * 100f
                    )
                    if (currentZoom == null || newZoom != currentZoom) {
                        if (params.isZoomSupported) {
                            // Smooth zoom moves the camera directly; otherwise only the local
                            // params copy receives the index.
                            if (params.isSmoothZoomSupported) {
                                camera.startSmoothZoom(newZoom)
                            } else {
                                params.zoom = newZoom
                            }

                            val zoomTransaction = zoomTo(newZoom)
                            // qnv is assigned before qny() is called on the transaction, and it
                            // pushes the camera's current parameters back with
                            // setCameraParametersSync.
                            zoomTransaction.qnv = Runnable {
                                setCameraParametersSync(camera.parameters)
                            }
                            zoomTransaction.qny()
                        }
                    }
                } catch (e: RuntimeException) {
                    // Parameter errors are only logged and the zoom request is dropped.
                    logger.e("Camera","getCameraParameters(). Could not work with camera parameters.")
                }
            }
        }
    }

    fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        this.touchFocusMode = autoFocusOnTouch
    }

    fun setAutofocusCallback(autofocusCallback: AutofocusCallback?) {
        logger.logMethod()
        // Null restores the no-op callback.
        this.autofocusCallback = autofocusCallback ?: AutofocusCallback.NULL
    }

    fun setCameraModule(cameraModule: CameraModule) {
        (cameraHost as CameraHost).cameraModule = cameraModule
    }

    fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback?) {
        logger.logMethod()
        this.cameraOpenCallback = cameraOpenCallback ?: CameraOpenCallback.NULL
    }

    fun setCaptureCallback(captureCallback: CaptureCallback) {
        logger.logMethod()
        (cameraHost as CameraHost).setShutterCallback {
            captureCallback.onImageCaptured()
        }
    }

    fun setFinderViewId(finderViewId: Int) {
        this.finderViewId = finderViewId
    }

    /**
     * Set optical zoom level for camera. Float between 0..1
     */
    fun setNormalizedZoomValue(zoom: Float) {
        // Stores the value as opticalZoomLevel (a fraction of the maxZoom index), not as
        // normalizedZoomValue.
        setOpticalZoomLevel(zoom)
    }

    /**
     * Set optical zoom level for camera. Float between 0..1
     */
    @Deprecated("use setNormalizedZoomValue instead")
    fun setOpticalZoomLevel(zoomLevel: Float) {
        opticalZoomLevel = zoomLevel

        getHandler()?.post {
            val camera = camera
            if (camera != null) {
                try {
                    val params = camera.parameters
                    val currentZoom: Int = params.zoom
                    // Truncates to an index: maxZoom 30 with level 0.55 gives 16.
                    val newZoom: Int = (params.maxZoom * opticalZoomLevel).toInt()
                    if (newZoom != currentZoom) {
                        val zoomTransaction = zoomTo(newZoom)
                        zoomTransaction.qnv = Runnable {
                            setCameraParametersSync(camera.parameters)
                        }
                        zoomTransaction.qny()
                    }
                } catch (e: RuntimeException) {
                    logger.e("Camera", "getCameraParameters(). Could not work with camera parameters.")
                }
            }
        }
    }

    /**
     * The current level is clamped into the new range. Since the unset value -1 lies below any
     * non-negative minimum, setting a range also applies its minimum when no level was set.
     */
    fun setOpticalZoomRange(zoomRange: ZoomRange) {
        this.opticalZoomRange = zoomRange;

        if((this.opticalZoomLevel) < this.opticalZoomRange.minZoomRatio) {
            setOpticalZoomLevel(this.opticalZoomRange.minZoomRatio)
        }

        if((this.opticalZoomLevel) > this.opticalZoomRange.maxZoomRatio) {
            setOpticalZoomLevel(this.opticalZoomRange.maxZoomRatio)
        }
    }

    fun setShutterSound(enabled: Boolean) {
        logger.logMethod()
        // Posted to the view's handler, so nothing happens while the view is detached.
        getHandler()?.post { setShutterSoundEnabled(this, enabled) }
    }

    override fun startPreview() {
        logger.logMethod()
        // Requires both onResume and available parameters; otherwise the call is ignored.
        if (previewResumed && cameraParameters != null) {
            com.commonsware.cwac.camera.CameraView.qnm.post(qnt(this))
        }
    }

    override fun startPreviewSync() {
        logger.logMethod()

        if (previewResumed) {
            // With this state cleared, getAreas below always yields the central 150x150 square.
            focusPoints = emptyList()
            touchFocusRect = null
            autoFocusInProgress = false

            cameraParameters?.let { cameraParameters ->
                try {
                    val pictureSize = cameraHost.getPictureSize(null, cameraParameters)
                    cameraParameters.setPictureSize(pictureSize.width, pictureSize.height)
                    cameraParameters.pictureFormat = ImageFormat.JPEG
                    // JPEG_QUALITY is 100, the top of the JPEG quality range.
                    cameraParameters.jpegQuality = JPEG_QUALITY

                    val sceneModes = cameraParameters.supportedSceneModes
                    // The text scene mode is chosen only when the device lists it.
                    if (sceneModes != null && sceneModes.contains("text")) {
                        cameraParameters.sceneMode = "text"
                    }

                    if (cameraParameters.maxNumFocusAreas > 0) {
                        cameraParameters.focusAreas = getAreas()
                    }
                    if (cameraParameters.maxNumMeteringAreas > 0) {
                        cameraParameters.meteringAreas = getAreas()
                    }

                    // apply optical zoom setting
                    if (opticalZoomLevel != -1F) {
                        var camera = camera
                        if (camera != null) {
                            var currentZoom: Int = cameraParameters.zoom
                            var newZoom: Int = (cameraParameters.maxZoom * opticalZoomLevel).toInt()
                            if (newZoom != currentZoom && cameraParameters.isZoomSupported) {
                                if (cameraParameters.isSmoothZoomSupported) {
                                    camera.startSmoothZoom(newZoom)
                                } else {
                                    cameraParameters.zoom = newZoom
                                }
                            }
                        }
                    }

                    // Runs after the optical step, so when both zoom values are set and smooth
                    // zoom is unsupported, its index is the one written.
                    applyAbsoluteZoom(cameraParameters)

                    // Parameters are applied before previewSize is read and before super starts
                    // the preview.
                    setCameraParametersSync(cameraParameters)

                    previewSize?.run {
                        // The dispatcher receives the preview size on this thread, while the
                        // layout that depends on measured view sizes is posted to the UI thread.
                        previewFrameDispatcher.setPreviewSize(width, height)
                        post {
                            layoutPreview(this@CameraView, this)
                        }
                    }
                } catch (e: CameraParametersException) {
                    logger.logException(e)
                }

                // Runs even if parameter setup threw CameraParametersException; any other
                // exception propagates.
                super.startPreviewSync()
            }

            // Continuous focus takes over 1 s after every preview start unless a tap focus removes
            // it.
            handler.postDelayed(continuousFocusRunnable, 1000)
        }
    }

    override fun stopPreview() {
        logger.logMethod()
        if (previewResumed) {
            com.commonsware.cwac.camera.CameraView.qnm.post(qne(this))
        }
    }

    @Synchronized
    override fun takePicture(xact: PictureTransaction) {
        logger.logMethod()
        com.commonsware.cwac.camera.CameraView.qnm.post(qnb(this, xact))
    }

    fun usePinchToZoom(usePinchToZoom: Boolean) {
        // Same rebuild logic as onAttachedToWindow, applied immediately.
        pinchToZoomEnabled.set(usePinchToZoom)
        if (!pinchToZoomEnabled.get()) {
            pinchZoomDetector = null
        } else if (pinchZoomDetector == null) {
            pinchZoomDetector = ScaleGestureDetector(context, PinchZoomListener())
        }
    }

    /**
     * Same index search as setAbsoluteZoomValue, but it edits the passed parameters, which
     * startPreviewSync applies itself, so no zoom transaction is needed.
     */
    private fun applyAbsoluteZoom(cameraParameters: Camera.Parameters) {
        if (normalizedZoomValue != -1F) {
            val camera = camera
            if (camera != null) {
                try {
                    val zoomRatios = cameraParameters.zoomRatios
                    val currentZoom: Int? = zoomRatios[cameraParameters.zoom]
                    val maxZoomRatio = zoomRatios[cameraParameters.maxZoom] / 100
                    val minZoomRatio = zoomRatios[0] / 100
                    val newZoom = findZoomIndex(
                        minZoomRatio,
                        maxZoomRatio,
                        cameraParameters,
                        zoomRatios,
                        normalizedZoomValue * 100f
                    )
                    if ((currentZoom == null || newZoom != currentZoom) && cameraParameters.isZoomSupported) {
                        if (cameraParameters.isSmoothZoomSupported) {
                            camera.startSmoothZoom(newZoom)
                        } else {
                            cameraParameters.zoom = newZoom
                        }
                    }
                } catch (e: RuntimeException) {
                    logger.e("Camera", "getCameraParameters(). Could not work with camera parameters.")
                }
            }
        }
    }

    private fun findZoomIndex(minZoomRatio: Int, maxZoomRatio: Int, params: Camera.Parameters, zoomRatios: List<Int>, target: Float): Int {
        // The bounds are compared with the stored normalizedZoomValue, while target is the same
        // value in hundredths.
        if(normalizedZoomValue <= minZoomRatio){
            return 0
        } else if(normalizedZoomValue >= maxZoomRatio){
            return params.maxZoom
        }

        // index just before the first ratio above the target
        return zoomRatios.indexOfFirst {
            it > target
        } - 1
    }

    /**
     * Does nothing without a tap rect. A white paint means the first result of this tap, so it
     * becomes green or red and fades after 1 s; an already coloured paint is hidden at once
     * through alpha 0.
     */
    private fun showFocusIndicator(isSuccess: Boolean) {
        touchFocusRect?.let {
            if (focusPaint.color != Color.WHITE) {
                focusPaint.alpha = 0
                invalidate()
            } else {
                focusPaint.color = ContextCompat.getColor(context, if (isSuccess) android.R.color.holo_green_light else android.R.color.holo_red_light)
                invalidate()
                postDelayed({
                    if (focusPaint.color != Color.WHITE) {
                        focusPaint.alpha = 0
                        invalidate()
                    }
                }, 1000)
            }
        }
    }

    /**
     * Callers receive onAutoFocusCompleted after every autoFocus, including calls that are
     * skipped.
     */
    interface AutofocusCallback {
        fun onAutoFocusCompleted()

        companion object {
            val NULL: AutofocusCallback = object : AutofocusCallback {
                override fun onAutoFocusCompleted() = Unit
            }
        }
    }

    private inner class PinchZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Each scale event is applied separately to the current ratio, and because onScale returns
         * true the detector's factor restarts from that event.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor = detector.scaleFactor

            getHandler()?.post {
                val camera = camera
                if (camera != null) {
                    try {
                        val params = camera.parameters
                        val currentZoom: Int = params.zoom
                        val zoomRatios = params.zoomRatios
                        val current = zoomRatios[currentZoom]

                        val proposedZoomValue: Float = current * scaleFactor
                        // Picks the supported ratio closest to the proposal, and a tie goes to the
                        // later ratio. Example: ratios [100,125,150], current 125, factor 1.1 give
                        // 137; 125 is 12 away and 150 is 13 away, so zoom stays put.
                        var minZoomValue = zoomRatios.reduce { closest, item ->
                            if ((proposedZoomValue.toInt() - closest).absoluteValue < (proposedZoomValue.toInt() - item).absoluteValue) {
                                closest
                            } else {
                                item
                            }
                        }
                        // The range fractions are turned into indices and then into ratio bounds.
                        val minZoom: Int = zoomRatios[(params.maxZoom * opticalZoomRange.minZoomRatio).toInt()]
                        var maxZoom: Int = zoomRatios[(params.maxZoom * opticalZoomRange.maxZoomRatio).toInt()]
                        if(minZoomValue < minZoom){
                            minZoomValue = minZoom
                        }
                        // maxZoom ends up holding the chosen ratio when it is within bounds, and
                        // otherwise the upper bound.
                        if(minZoomValue <= maxZoom){
                            maxZoom = minZoomValue
                        }

                        if (maxZoom != current) {
                            // indexOf maps the chosen ratio back to the zoom index that zoomTo
                            // expects.
                            val zoomTransaction = zoomTo(zoomRatios.indexOf(maxZoom))
                            zoomTransaction.qnv = Runnable {
                                setCameraParametersSync(camera.parameters)
                            }
                            zoomTransaction.qny()
                        }
                    } catch (e: RuntimeException) {
                        logger.e("Camera", "getCameraParameters(). Could not work with camera parameters.")
                    }
                }
            }
            return true
        }
    }

    companion object {
        private fun layoutPreview(cameraView: CameraView, previewSize: Camera.Size) {
            // First passes the preview size to an IFinderView finder, then centres the first
            // BasePolygonView child over the scaled preview area.
            with(cameraView) {
                if (parent != null && parent.parent != null && finderViewId != View.NO_ID) {
                    (parent.parent as? ViewGroup)?.let { parent ->
                        var finderView = parent.findViewById<View>(finderViewId)
                        if(finderView == null){
                            // If the finder is not in the grandparent, the next level up is
                            // searched; if it is still missing, only the finder step is skipped.
                            finderView = (parent.parent as? ViewGroup)?.findViewById<View>(finderViewId) ?: return@let
                        }
                        if(finderView is IFinderView){
                            var finderMinSize: Int
                            var finderMaxSize: Int

                            // At 0 or 180 degrees the first argument is the larger side; otherwise
                            // it is the smaller one. Example: 1920x1080 gives (1920, 1080) at 0
                            // and (1080, 1920) at 90.
                            when(displayOrientation){
                                0, 180 -> {
                                    finderMinSize = (if(previewSize.width < previewSize.height) previewSize.height else previewSize.width)
                                    finderMaxSize = (if(previewSize.width >= previewSize.height) previewSize.height else previewSize.width)
                                }
                                else -> {
                                    finderMinSize = (if(previewSize.width > previewSize.height) previewSize.height else previewSize.width)
                                    finderMaxSize = (if(previewSize.width <= previewSize.height) previewSize.height else previewSize.width)
                                }
                            }
                            finderView.finderCoreMath.setCameraParameters(finderMinSize, finderMaxSize, ( cameraHost as CameraHost).previewMode)
                        }
                    }
                }

                // The return on a missing polygon view leaves the whole function.
                var mutableSize = Size(previewSize.width, previewSize.height)
                (parent?.parent as? ViewGroup)?.let { parent ->
                    val polygonView = parent.children.firstOrNull { it is BasePolygonView } ?: return@layoutPreview
                    val display = display
                    if (display != null) {
                        val rotation = display.rotation

                        // In natural-portrait rotations the buffer size is swapped when the view's
                        // orientation and the buffer's disagree. Example: view 1080x1920 with
                        // buffer 1920x1080 becomes 1080x1920.
                        if (ScaleTypeTransform.isNaturalPortrait(context, rotation)) {
                            val isSupportedPortrait =
                                (measuredWidth >= measuredHeight && mutableSize.width < mutableSize.height)
                            val isSupportedLandscape =
                                (measuredWidth < measuredHeight && mutableSize.width >= mutableSize.height)
                            if (isSupportedPortrait || isSupportedLandscape) {
                                mutableSize = Size(mutableSize.height, mutableSize.width)
                            }
                        }
                        val scaleFit = when ((cameraHost as CameraHost).previewMode) {
                            CameraPreviewMode.FIT_IN -> {
                                ScaleTypeTransform.getFitScaleWithBufferAspectRatio(
                                    cameraView,
                                    mutableSize
                                )
                            }
                            CameraPreviewMode.FILL_IN -> {
                                ScaleTypeTransform.getFillScaleWithBufferAspectRatio(
                                    cameraView,
                                    mutableSize
                                )
                            }
                        }
                        // Margins centre the polygon view over the scaled area: a width of 1080
                        // with scale 0.8 gives 864 and margins of 108 on each side.
                        val scaledWidth = measuredWidth * scaleFit.first
                        val scaledHeight = measuredHeight * scaleFit.second
                        with(polygonView.layoutParams as FrameLayout.LayoutParams) {
                            leftMargin = ((measuredWidth - scaledWidth) / 2).toInt()
                            rightMargin = leftMargin
                            topMargin = ((measuredHeight - scaledHeight) / 2).toInt()
                            bottomMargin = topMargin
                            // The params are assigned back so the change triggers a new layout.
                            polygonView.layoutParams = this
                        }
                    }
                }
            }
        }

        private fun notifyCameraOpened(cameraView: CameraView) {
            cameraView.cameraOpenCallback.onCameraOpened()
        }

        private fun setShutterSoundEnabled(cameraView: CameraView, enable: Boolean) {
            val cameraFacing = Camera.CameraInfo()
            // Shutter-sound support is always read from the back-facing camera's info, whichever
            // camera is open.
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraFacing)
            val camera = cameraView.camera
            if (camera != null && cameraFacing.canDisableShutterSound) {
                try {
                    camera.enableShutterSound(enable)
                } catch (exception: RuntimeException) {
                    // Failures are only logged.
                    Log.e("CameraView", "Could not work with camera?", exception)
                }
            }
        }

        private const val JPEG_QUALITY = 100
    }
}
