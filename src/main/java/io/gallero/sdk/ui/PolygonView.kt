/*
 * Draws the detected document outline over a camera preview and animates an auto-snapping progress
 * dash along it. Scanner results arrive through documentScannerResultHandler, which posts to
 * updatePolygon. updatePolygon picks the paints for the detection status, mirrors points for an
 * unmirrored front camera, converts them into targetPoints and lets one spring per coordinate move
 * unitSquare toward them. While attached, the pulse animator rebuilds polygonPath and dashPath
 * from unitSquare and invalidates, and onDraw only paints those paths. Auto-snapping callbacks
 * drive two animators in sequence whose progress, out of 1000, sets the dash length, and
 * autoSnappingActive stops polygon updates while the second stage runs.
 */
package io.gallero.sdk.ui

import io.gallero.common.onSuccess
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.animation.doOnEnd
import androidx.dynamicanimation.animation.SpringAnimation

import io.gallero.sdk.base.R
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.util.isDefault
import io.gallero.sdk.util.view.PolygonViewHelper

/**
 * All three auto-snapping callbacks below only post work to the view's message queue instead of
 * touching animators directly.
 */
open class PolygonView : View, BasePolygonView, IAutoSnappingController.AutoSnappingStateListener {

    /**
     * Latest polygon after any front-camera mirroring; updatePolygon replaces it and
     * applyAttributes resets it to empty.
     */
    @JvmField
    protected var polygon: List<PointF> = emptyList()

    /**
     * Eight floats, x then y for four corners, that the springs move and updateDashPath draws; it
     * starts as the unit square and is overwritten with helper-mapped points on the first valid
     * polygon.
     */
    internal val unitSquare = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
    /**
     * Spring targets in the same x,y layout as unitSquare; entry i is the final position of
     * animator i.
     */
    private val targetPoints = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

    /**
     * Set to true only inside updatePolygon after the current paints are assigned, so onDraw does
     * not read the lateinit paints before they hold a value; false hides everything, the dash
     * included.
     */
    private var hasValidPolygon = false

    private val strokePaint: Paint = Paint()
    private val fillPaint: Paint = Paint()

    private var fillEnabled = false
    private val strokePaintOK: Paint = Paint()

    private val fillPaintOK: Paint = Paint()
    private var fillEnabledOK = false

    private val autoSnapPaint: Paint = Paint()

    private var cornerEffect = CornerPathEffect(0f)
    private var drawShadows = false

    private val polygonPath = Path()
    private val dashPath = Path()

    private val polygonHelper = PolygonViewHelper()

    private lateinit var currentStrokePaint: Paint
    private lateinit var currentFillPaint: Paint
    private var fillEnabledToDraw = false

    private var cameraModule: CameraModule = CameraModule.BACK
    private var frameMirrored = false

    /**
     * Scaling x by -1 about the pivot 0.5 maps a normalized x to 1 - x and keeps y, e.g. (0.2,
     * 0.7) becomes (0.8, 0.7).
     */
    private val mirrorMatrix = Matrix().apply { setScale(-1f, 1f, 0.5f, 0.5f) }
    /**
     * Scratch buffers reused for every mirrored point, so mapPoints needs no new array per corner.
     */
    private val mappedPoints = FloatArray(2)
    private val priorPoint = FloatArray(2)

    /**
     * True from the end of the first auto-snap stage until resetAutoSnap runs; while set, incoming
     * scanner results do not move the polygon.
     */
    private var autoSnappingActive = false
    /**
     * Dash progress in thousandths of the perimeter; the pulse animator redraws with this value,
     * so the dash persists between auto-snap updates.
     */
    private var dashOffset = 0

    /**
     * Defines whether animation is displayed during autosnapping.
     */
    var autoSnapProgressEnabled = true
        set(value) {
            // Turning progress off stops both stages at once; turning it on starts nothing until
            // the next onAutoSnappingIn.
            if (!value) {
                autoSnapAnimator.cancel()
                finalizeAnimator.cancel()
            }
            field = value
        }

    constructor(context: Context) : super(context) {
        applyAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    // Spring animation to smoothly move edges
    var animators: List<SpringAnimation> = unitSquare.mapIndexed { i, _ ->
        SpringAnimation(this, CoordinateProperty(i), targetPoints[i]).apply {
            // Each of the eight springs moves one entry of unitSquare toward the same index of
            // targetPoints; a damping ratio of 0.9 is just below critical, so corners settle with
            // little overshoot.
            spring.stiffness = 300f
            spring.dampingRatio = 0.9f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each pulse update rebuilds the paths and invalidates, while the auto-snap animators
        // rebuild without invalidating, so spring and dash movement is redrawn through this
        // animator.
        pulseAnimator.start()   // pulsing border
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping the infinite pulse on detach ends redraw requests for a view that is no longer
        // shown.
        pulseAnimator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fill is drawn first so the stroke sits above it, and the dash goes last on top; dashPath
        // is empty while progress is 0, so nothing extra shows.
        if (hasValidPolygon) {
            if (fillEnabledToDraw) canvas.drawPath(polygonPath, currentFillPaint)
            canvas.drawPath(polygonPath, currentStrokePaint)
            canvas.drawPath(dashPath, autoSnapPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        polygonHelper.setLayout(0, 0, w, h)
    }

    // --- Event handlers -------------------------------------------------


    fun setAutoSnappingProgressStrokeColor(strokeColor: Int) {
        autoSnapPaint.color = strokeColor
        postInvalidate()
    }

    fun setAutoSnappingProgressStrokeWidth(strokeWidth: Int) {
        autoSnapPaint.strokeWidth = strokeWidth.toFloat()
        postInvalidate()
    }

    fun setCornerRadius(cornerRadius: Int) {
        // One effect instance is shared by all paints and kept in cornerEffect, which
        // updateDashPath composes under the dash; this also replaces any dash effect on
        // autoSnapPaint until the next progress update.
        val effect = CornerPathEffect(cornerRadius.toFloat())
        strokePaintOK.pathEffect = effect
        fillPaintOK.pathEffect = effect
        fillPaint.pathEffect = effect
        strokePaint.pathEffect = effect
        cornerEffect = effect
        autoSnapPaint.pathEffect = effect
        postInvalidate()
    }

    fun setDrawShadows(drawShadows: Boolean) {
        this.drawShadows = drawShadows
        // Shadows depend on this flag and on whether a fill is set, so they are recomputed here
        // and in both fill setters.
        updateShadows(drawShadows)
        postInvalidate()
    }

    fun setFillColor(fillColor: Int) {
        // Only the int 0 disables the fill; any other value, even one with zero alpha, counts as
        // enabled. The alpha is cut to 20 percent, e.g. 255 becomes 51 and 128 becomes 25 after
        // truncation.
        fillEnabled = fillColor != 0
        val alpha = Color.alpha(fillColor) * 0.20
        fillPaint.color = Color.argb(
            alpha.toInt(),
            Color.red(fillColor),
            Color.green(fillColor),
            Color.blue(fillColor)
        )
        // Shadows are only drawn while no fill color is set
        updateShadows(drawShadows)
        postInvalidate()
    }

    fun setFillColorOK(fillColorOK: Int) {
        // Same rule as setFillColor, for the paint used while the status is OK.
        fillEnabledOK = fillColorOK != 0
        val alpha = Color.alpha(fillColorOK) * 0.20
        fillPaintOK.color = Color.argb(
            alpha.toInt(),
            Color.red(fillColorOK),
            Color.green(fillColorOK),
            Color.blue(fillColorOK)
        )
        // Shadows are only drawn while no fill color is set
        updateShadows(drawShadows)
        postInvalidate()
    }

    fun setStrokeColor(strokeColor: Int) {
        strokePaint.color = strokeColor
        postInvalidate()
    }

    fun setStrokeColorOK(strokeColorOK: Int) {
        strokePaintOK.color = strokeColorOK
        postInvalidate()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        strokePaint.strokeWidth = strokeWidth.toFloat()
        // One width serves both stroke paints; the auto-snap dash width is set separately.
        strokePaintOK.strokeWidth = strokeWidth.toFloat()
        postInvalidate()
    }

    fun updatePolygon(
        detectionStatus: DocumentDetectionStatus,
        frameOrientation: Int,
        polygon: List<PointF>
    ) {
        // OK selects the OK fill, stroke and fill flag; any other status selects the default set.
        currentFillPaint =
            if (detectionStatus == DocumentDetectionStatus.OK) fillPaintOK else fillPaint
        currentStrokePaint =
            if (detectionStatus == DocumentDetectionStatus.OK) strokePaintOK else strokePaint
        fillEnabledToDraw =
            if (detectionStatus == DocumentDetectionStatus.OK) fillEnabledOK else fillEnabled

        this.polygon = polygon
        // Points are mirrored only for the front camera and only when frameMirrored is false, so a
        // frame already mirrored is not flipped a second time.
        if (cameraModule == CameraModule.FRONT && !frameMirrored) {
            this.polygon = polygon.map { point ->
                priorPoint[0] = point.x
                priorPoint[1] = point.y
                mirrorMatrix.mapPoints(mappedPoints, priorPoint)
                PointF(mappedPoints[0], mappedPoints[1])
            }
        }

        // The check uses the argument, which has the same size as the mirrored copy; a polygon
        // without exactly four corners, or one for which isDefault() is true, hides the outline
        // without moving the springs.
        if (polygon.size == 4 && !polygon.isDefault()) {
            val currentPolygon = this.polygon

            // If no valid polygon was shown before, start the animation from the new points
            if (!hasValidPolygon) polygonHelper.polygonToPoints(currentPolygon, unitSquare)
            // Writing the points straight into unitSquare makes the outline appear in place rather
            // than springing in from the unit square or a stale position.
            hasValidPolygon = true

            // Move all points smoothly to their new target positions
            polygonHelper.polygonToPoints(currentPolygon, targetPoints)
            // animateToFinalPosition retargets a spring that is already running, so frequent
            // results keep changing the destination without restarting from rest.
            animators.forEachIndexed { index, springAnimation ->
                springAnimation.animateToFinalPosition(targetPoints[index])
            }

        } else {
            // Clearing the flag makes the next valid polygon jump into place through the
            // first-polygon branch above.
            hasValidPolygon = false
        }

    }

    // --- end of event handlers ------------------------------------------



    // --- Auto-snapping animations ----------------------------------------
    // Pulse animation, runs while attached to the window
    private val pulseAnimator = ObjectAnimator.ofInt(1000).apply {
        // With a 1000 ms duration and infinite restarts, updates keep coming for as long as the
        // view is attached; they do nothing while the view is not VISIBLE.
        duration = 1000
        repeatMode = ValueAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            if (visibility == VISIBLE) {
                // Uses dashOffset rather than its own animated value, so the pulse redraws the
                // dash at the last auto-snap progress.
                updateDashPath(unitSquare, dashOffset)
                invalidate()
            }
        }
    }

    private val autoSnapAnimator = ObjectAnimator.ofInt(900).apply {
        // Ends at 900 of 1000, i.e. 90 percent of the perimeter, over the duration given by
        // onAutoSnappingIn; the last 10 percent belongs to finalizeAnimator.
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener { animator ->
            if (visibility == VISIBLE && autoSnapProgressEnabled) {
                val progress = animator.animatedValue as Int
                dashOffset = progress
                // Rebuilds the paths without invalidating; the next pulse update draws the change.
                updateDashPath(unitSquare, progress)
            }
        }
        doOnEnd {
            // The end of the first stage hands over to the second and marks auto-snapping active,
            // so scanner results stop moving the polygon.
            if (!finalizeAnimator.isRunning && autoSnapProgressEnabled) {
                autoSnappingActive = true
                finalizeAnimator.start()
            }
        }
    }

    private val finalizeAnimator = ObjectAnimator.ofInt(900, 1000).apply {
        // Moves the dash from 900 to 1000 over 3000 ms, slowing toward the end; at 1500 ms the
        // value is about 975.
        interpolator = DecelerateInterpolator()
        duration = 3000
        addUpdateListener { animator ->
            if (visibility == VISIBLE && autoSnapProgressEnabled) {
                val progress = animator.animatedValue as Int
                dashOffset = progress
                updateDashPath(unitSquare, progress)
            }
        }
        doOnEnd {
            // Posting defers the reset until after the end callback returns; resetAutoSnap posts
            // again, so the state clears on a later turn of the queue.
            post { resetAutoSnap() }
        }
    }

    private fun startAutoSnapAnimation(durationMillis: Long) {
        // A new request is ignored while either stage runs, so repeated callbacks do not restart
        // the dash.
        if (!autoSnapAnimator.isRunning && !finalizeAnimator.isRunning && autoSnapProgressEnabled) {
            autoSnapAnimator.duration = durationMillis
            autoSnapAnimator.start()
        }
    }

    override fun onAutoSnappingIn(durationMs: Long) {
        // Posting puts the start on the same queue that resetAutoSnap uses, so starts and resets
        // run in the order they were posted.
        post { startAutoSnapAnimation(durationMs) }
    }

    override fun onAutoSnappingCanceled() {
        resetAutoSnap()
    }

    override fun onAutoSnappingFinished() {
        resetAutoSnap()
    }

    private fun resetAutoSnap() {
        post {
            // Clearing the flag lets scanner results move the polygon again, and a zero dashOffset
            // makes the next pulse update leave dashPath empty.
            autoSnappingActive = false
            autoSnapAnimator.cancel()
            finalizeAnimator.cancel()
            dashOffset = 0
            invalidate()
        }
    }

    // --- End of auto-snapping animations ----------------------------------------


    // --- Attribute handler ------------------------------------------------

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // Every paint gets its defaults first; attributes from XML, when given, then override
        // them.
        val effect = CornerPathEffect(resources.getDimension(R.dimen.polygon_stroke_radius))
        cornerEffect =
            CornerPathEffect(resources.getDimension(R.dimen.polygon_stroke_radius))

        // stroke (no fill) paint to draw polygon frame
        strokePaint.color = Color.WHITE
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = resources.getDimension(R.dimen.polygon_stroke_width)
        strokePaint.isAntiAlias = true
        strokePaint.pathEffect = effect
        strokePaint.strokeCap = Paint.Cap.SQUARE

        // The default fills are green, but fillEnabled and fillEnabledOK stay false unless
        // attributes or setters set a fill, so nothing is filled by default.
        fillPaint.color = Color.GREEN
        fillPaint.style = Paint.Style.FILL

        // same but with color set for 'valid'
        strokePaintOK.color = Color.WHITE
        strokePaintOK.style = Paint.Style.STROKE
        strokePaintOK.strokeWidth =
            resources.getDimension(R.dimen.polygon_stroke_width)
        strokePaintOK.isAntiAlias = true
        strokePaintOK.strokeCap = Paint.Cap.SQUARE
        strokePaintOK.pathEffect = effect

        fillPaintOK.color = Color.GREEN
        fillPaintOK.style = Paint.Style.FILL
        fillPaintOK.pathEffect = effect

        // colors for autosnapping
        autoSnapPaint.color = Color.WHITE
        autoSnapPaint.style = Paint.Style.STROKE
        autoSnapPaint.strokeWidth =
            resources.getDimension(R.dimen.polygon_autosnap_stroke_width)
        autoSnapPaint.isAntiAlias = true
        autoSnapPaint.strokeCap = Paint.Cap.SQUARE

        polygon = emptyList()

        attrs?.let {
            val arr = context.obtainStyledAttributes(it, R.styleable.PolygonView)
            try {
                val fillColor = arr.getColor(R.styleable.PolygonView_polygonFillColor, Color.TRANSPARENT)
                fillEnabled = fillColor != Color.TRANSPARENT
                fillPaint.color = fillColor

                // stroke color for default state (when document is not detected)
                val strokeColor = arr.getColor(R.styleable.PolygonView_polygonStrokeColor, Color.WHITE)
                strokePaint.color = strokeColor

                // fill color for 'OK' state (when document is detected)
                val fillColorOK = arr.getColor(R.styleable.PolygonView_polygonFillColorOK, fillColor)
                // Missing OK colors fall back to the default-state colors read just above, so both
                // states look alike unless the OK ones are set.
                fillEnabledOK = fillColorOK != Color.TRANSPARENT
                fillPaintOK.color = fillColorOK

                // stroke color for 'OK' state (when document is detected)
                val strokeColorOK = arr.getColor(R.styleable.PolygonView_polygonStrokeColorOK, strokeColor)
                strokePaintOK.color = strokeColorOK

                // corner rounding radius
                val radius = arr.getDimension(
                    R.styleable.PolygonView_polygonRoundedCornersRadius,
                    resources.getDimension(R.dimen.polygon_stroke_radius)
                )
                val pathEffect = CornerPathEffect(radius)
                cornerEffect = pathEffect

                strokePaintOK.pathEffect = pathEffect
                fillPaintOK.pathEffect = pathEffect
                fillPaint.pathEffect = pathEffect
                strokePaint.pathEffect = pathEffect
                autoSnapPaint.pathEffect = pathEffect

                // stroke line width
                val strokeWidth = arr.getDimension(
                    R.styleable.PolygonView_polygonStrokeWidth,
                    resources.getDimension(R.dimen.polygon_stroke_width)
                )

                // autosnap animation stroke look
                val autoSnapStrokeWidth = arr.getDimension(
                    R.styleable.PolygonView_polygonAutoSnapStrokeWidth,
                    resources.getDimension(R.dimen.polygon_autosnap_stroke_width)
                )

                // autosnap animation stroke color
                val autoSnapStrokeColor = arr.getColor(
                    R.styleable.PolygonView_polygonAutoSnappingProgressStrokeColor,
                    autoSnapPaint.color
                )

                autoSnapPaint.strokeWidth = autoSnapStrokeWidth
                autoSnapPaint.color = autoSnapStrokeColor

                strokePaint.strokeWidth = strokeWidth
                strokePaintOK.strokeWidth = strokeWidth

                // draw shadow for lines
                drawShadows = arr.getBoolean(R.styleable.PolygonView_drawShadow, false)
                // Runs after both fill flags are read, since the shadow choice depends on them.
                updateShadows(drawShadows)
            } finally {
                arr.recycle()
            }
        }
    }

    private fun updateShadows(drawShadow: Boolean) {
        // Black shadow with zero offset, so it surrounds the stroke evenly.
        val shadowRadius = 35f
        // Shadows on the stroke paints are only applied from Oreo on
        val canDrawShadow = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        // Shadows are only drawn while no fill color is set
        if (!fillEnabled && drawShadow && canDrawShadow) {
            strokePaint.setShadowLayer(shadowRadius, 0f, 0f, Color.BLACK)
        } else {
            strokePaint.clearShadowLayer()
        }

        // Each state is decided by its own fill flag, so one stroke can carry a shadow while the
        // other does not.
        if (!fillEnabledOK && drawShadow && canDrawShadow) {
            strokePaintOK.setShadowLayer(shadowRadius, 0f, 0f, Color.BLACK)
        } else {
            strokePaintOK.clearShadowLayer()
        }
    }

    private fun updateDashPath(points: FloatArray, progress: Int) {
        // rewind clears the path but keeps its storage for reuse on the next update.
        polygonPath.rewind()
        // Expects an even count of at least two; here it is always the eight-entry unitSquare,
        // giving a closed four-sided path.
        polygonPath.moveTo(points[0], points[1])
        var i = 2
        while (i < points.size) {
            polygonPath.lineTo(points[i], points[i + 1])
            i += 2
        }
        polygonPath.close()

        val pathMeasure = PathMeasure(polygonPath, false)
        val length = pathMeasure.length

        dashPath.rewind()
        // Example: progress 450 on a 2000 px perimeter gives a 900 px dash followed by a 2000 px
        // gap, so only the first 45 percent is stroked.
        val lengthRatio: Float = progress.toFloat() / 1000f
        if (progress > 0) {
            dashPath.addPath(polygonPath)
            val dashedPathEffect: PathEffect = ComposePathEffect(
                DashPathEffect(floatArrayOf(lengthRatio * length, length), 0f),
                cornerEffect
            )
            // The corner effect is applied first and the dash then runs along the rounded outline;
            // the paint's effect is replaced on every update with progress above 0.
            autoSnapPaint.pathEffect = dashedPathEffect
            dashPath.rLineTo(0f, 0f)
        }
    }

    companion object

    @JvmField
    var documentScannerResultHandler: DocumentScannerFrameHandler.ResultHandler =
        DocumentScannerFrameHandler.ResultHandler { result, previewFrame ->
            result.onSuccess { data ->
                val detectedData = data
                // Update only if autosnap is not in progress
                if (!autoSnappingActive) {
                    val frameWidth = previewFrame.width
                    val frameHeight = previewFrame.height
                    val frameOrientation = previewFrame.frameOrientation
                    val finderRect = previewFrame.finderRect ?: Rect()

                    // These are read before the post and written on the UI thread, so
                    // updatePolygon sees the camera settings that belong to this frame.
                    val frameCameraModule = previewFrame.cameraModule
                    val frameAnalyzerMirrored = previewFrame.analyzerFrameMirrored
                    // The camera settings and updatePolygon share one posted block, so mirroring
                    // is decided with the values taken from this frame.
                    post {
                        cameraModule = frameCameraModule
                        frameMirrored = frameAnalyzerMirrored
                        updatePolygon(
                            detectedData.status,
                            previewFrame.frameOrientation,
                            detectedData.pointsNormalized
                        )
                    }
                }
            }
            // Every result, successful or not, makes the handler return false.
            false
        }
}
