/*
 * Shows an image with an editable four-corner polygon drawn over it, and lets the user drag
 * corners or whole edges. An edge can snap onto a detected line of the same orientation. Corners
 * live in view space, shifted by offsetX/offsetY so that (0,0) is the top-left of the displayed
 * image, and each Edge holds references to those same corner objects, so moving an edge's
 * endpoints moves corners. Converting between the caller's polygon and these corners goes through
 * polygonHelper, whose image size onImageSizeUpdated sets first. Rotation scales the whole view,
 * and the handles draw at the inverse scale.
 */
package io.gallero.sdk.ui

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import io.gallero.sdk.SdkInitializer
import io.gallero.sdk.docscanning.R
import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.bitmap.BitmapUtils
import io.gallero.sdk.util.view.PolygonViewHelper.Edge
import io.gallero.sdk.util.view.PolygonViewHelper.Line
import java.util.PriorityQueue
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.min

/**
 * Image view with an editable four-corner polygon drawn on top of the image.
 * Corners and edges can be dragged; a dragged edge snaps to a detected line that is close enough.
 * The view can be rotated, e.g. in 90 degree steps.
 */
class EditPolygonImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    companion object {
        /**
         * The whole class assumes exactly this many corners and the same number of edges.
         */
        private const val CORNERS_COUNT = 4
        private const val FULL_CIRCLE = 360

        // Tolerance when comparing polygon points with the points of the full polygon.
        private const val FULL_POLYGON_THRESHOLD: Double = 0.01

        /**
         * Delay in milliseconds before sizes, polygon and lines are recomputed after a
         * configuration change.
         */
        private const val CONFIGURATION_CHANGE_DELAY = 500L
    }

    fun interface EditPolygonDragStateListener {
        fun onPolygonDragStateChanged(isDragging: Boolean)
    }

    interface EditPolygonDragListener {
        fun onPolygonSelectedStateChanged(isFullPolygonSelected: Boolean)
    }

    interface EditPolygonAnimationEndListener {
        fun onAnimationEnded()
    }

    /**
     * The inner image view is created with the same attributes and added as the only child, so
     * dispatchDraw paints the polygon over it.
     */
    private val imageView: AppCompatImageView = AppCompatImageView(context, attrs).apply {
        addView(this)
    }

    /**
     * When false, onTouchEvent consumes every event and ignores it.
     */
    var isPointsDraggable: Boolean = true

    /**
     * Scaled line segments returned by findClosestEdge for snapping; their indexes match
     * horizontalLines and verticalLines.
     */
    private val horizontalLines2D = mutableListOf<LineSegmentFloat>()
    private val verticalLines2D = mutableListOf<LineSegmentFloat>()
    /**
     * Raw lines as last given to setLinesSync, kept so they can be applied again after a
     * configuration change.
     */
    private val _horizontalLines2D = mutableListOf<LineSegmentFloat>()
    private val _verticalLines2D = mutableListOf<LineSegmentFloat>()
    /**
     * Line objects used only to measure the distance from a point to each detected line.
     */
    private val horizontalLines = mutableListOf<Line>()
    private val verticalLines = mutableListOf<Line>()
    /**
     * Drag position of the selected edge's handle in corner space, moved by each ACTION_MOVE
     * delta.
     */
    private val finger = PointF()
    /**
     * Snapshot of the selected edge's endpoints before a move, restored when the move has no valid
     * intersection.
     */
    private val tmpPointA = PointF()
    private val tmpPointB = PointF()
    /**
     * Orders points by their angle around (medianX, medianY), so calculateMedian must run before
     * points are added.
     */
    private val pointsQueue: PriorityQueue<PointF> = PriorityQueue(4,
        Comparator { leftPoint, rightPoint ->
            val angleLeft = atan2(leftPoint.y.toDouble() - medianY, leftPoint.x.toDouble() - medianX)
            val angleRight = atan2(rightPoint.y.toDouble() - medianY, rightPoint.x.toDouble() - medianX)
            angleLeft.compareTo(angleRight)
        })
    private val imageMatrix = FloatArray(9)
    private val touchRect = RectF()

    /**
     * Starts at -1 so that the first draw with any drawable counts as a size change.
     */
    private var lastKnownImageWidth = -1
    private var lastKnownImageHeight = -1

    /**
     * Uniform view scale used when the rotation is 90 or 270 degrees; after onImageSizeUpdated it
     * is relative to the portrait scale, which is then 1.
     */
    private var scaleLandscape = 1.0f
    private var scalePortrait = 1.0f

    private var cornerDrawable: Drawable? = null
    private var edgeDrawable: Drawable? = null
    private var cornerBitmap: Bitmap? = null
    private var edgeBitmap: Bitmap? = null

    /**
     * Largest distance at which a dragged or recolored edge counts as lying on a detected line.
     */
    private var magneticLineTreshold = 0f
    private var polygonStrokeWidth = 0f
    private var handleSize = 0

    /**
     * Copy of the last polygon given to setPolygonSync, in the caller's coordinates; empty until
     * one is set.
     */
    private var _polygon = listOf<PointF>()

    private val paint = Paint()
    private val paintOnLine = Paint()
    private val handlePaint = Paint()
    private val polygonHelper = EditPolygonViewHelper()

    private var editPolygonDragStateListener: EditPolygonDragStateListener? = null
    private var editPolygonDragListener: EditPolygonDragListener? = null
    private var editPolygonAnimationEndListener: EditPolygonAnimationEndListener? = null

    private var magnifierView: MagnifierView? = null

    /**
     * Four corner points in corner space; edges reference these exact objects.
     */
    private val corners = mutableListOf<PointF>()
    private val edges = mutableListOf<Edge>()

    /**
     * Average of the four corners, read by the pointsQueue comparator.
     */
    private var medianX = 0f
    private var medianY = 0f

    /**
     * Margins that center the displayed image inside this view; drawing and touch handling
     * subtract them to get corner space.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    /**
     * At most one of selectedCorner and selectedEdge is set while a drag is in progress.
     */
    private var selectedCorner: PointF? = null
    private var selectedEdge: Edge? = null

    /**
     * Rotation the last rotate call aimed at, so repeated 90 degree steps add up even while an
     * animation is still running.
     */
    private var lastTargetRotation: Float = rotation

    fun getDrawable(): Drawable {
        return imageView.drawable
    }

    /**
     * With corners and a stored polygon present, hands both to the helper before returning the
     * stored list; with no polygon set it returns the empty list.
     */
    val polygon: List<PointF>
        get() {
            if (corners.isNotEmpty() && _polygon.isNotEmpty()) {
                polygonHelper.getPolygonFromDrawingPolygon(corners, _polygon)
            }
            return _polygon
        }

    var fullPolygonSelected: Boolean = false

    private var animator: ViewPropertyAnimator? = null

    init {
        // Construction fails unless the SDK is initialized, except inside the layout editor.
        if (!isInEditMode && !SdkInitializer.getImplementation().isInitialized()) {
            throw IllegalStateException("Gallero SDK is not initialized. " +
                    "Please use GalleroSDKInitializer for the first SDK initialization.")
        }
        val resSource = context.theme.obtainStyledAttributes(attrs, R.styleable.EditPolygonImageView, 0, 0)

        val edgeColor: Int
        val handleColor: Int?
        val edgeColorOnLine: Int
        try {
            edgeColor =
                resSource.getColor(R.styleable.EditPolygonImageView_edgeColor, android.graphics.Color.TRANSPARENT)
            // Anchor color is optional; when absent no color filter is applied to the handle
            // bitmaps.
            handleColor = if (resSource.hasValue(R.styleable.EditPolygonImageView_anchorPointColor)) {
                resSource.getColor(R.styleable.EditPolygonImageView_anchorPointColor, android.graphics.Color.TRANSPARENT)
            } else null
            // The on-line color falls back to the normal edge color.
            edgeColorOnLine =
                resSource.getColor(R.styleable.EditPolygonImageView_edgeColorOnLine, edgeColor)

            cornerDrawable = ResourcesCompat.getDrawable(resources, resSource.getResourceId(
                R.styleable.EditPolygonImageView_cornerImageSrc,
                R.drawable.ui_crop_handle_corner
            ), null)

            edgeDrawable = ResourcesCompat.getDrawable(resources, resSource.getResourceId(
                R.styleable.EditPolygonImageView_edgeImageSrc,
                R.drawable.ui_crop_handle_horizontal
            ), null)

            magneticLineTreshold =
                resSource.getDimension(R.styleable.EditPolygonImageView_magneticLineTreshold, getResources().getDimension(R.dimen.magnetic_line_treshold))

            polygonStrokeWidth =
                resSource.getDimension(R.styleable.EditPolygonImageView_editPolygonStrokeWidth, getResources().getDimension(R.dimen.polygon_stroke_width))

            handleSize =
                resSource.getDimensionPixelSize(R.styleable.EditPolygonImageView_editPolygonHandleSize, getResources().getDimensionPixelSize(R.dimen.edit_polygon_handle_size))

        } finally {
            // Recycled in finally so the typed array is released even if reading an attribute
            // throws.
            resSource.recycle()
        }

        paint.color = edgeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = polygonStrokeWidth
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.SQUARE

        paintOnLine.color = edgeColorOnLine
        paintOnLine.style = Paint.Style.STROKE
        paintOnLine.strokeWidth = polygonStrokeWidth
        paintOnLine.isAntiAlias = true
        paintOnLine.strokeCap = Paint.Cap.SQUARE

        handlePaint.isAntiAlias = true
        handlePaint.isFilterBitmap = true
        handleColor?.let {
            // MULTIPLY tints the handle bitmap by the given color.
            handlePaint.colorFilter = PorterDuffColorFilter(handleColor, PorterDuff.Mode.MULTIPLY)
        }

        // Corners start at (0,0) and are filled once a polygon is set.
        for (i in 0 until CORNERS_COUNT) {
            corners.add(PointF())
        }
        // Binds each edge to its corners; this must follow the corner creation so that edges
        // reference the final objects.
        updateEdges()

        imageView.setPadding(0, 0, 0, 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Handle bitmaps are made on attach and recycled on detach; drawHandle draws nothing while
        // they are null.
        cornerDrawable?.let {
            cornerBitmap = BitmapUtils.drawableToBitmap(it)
        }
        edgeDrawable?.let {
            edgeBitmap = BitmapUtils.drawableToBitmap(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cornerBitmap?.recycle()
        edgeBitmap?.recycle()
        editPolygonAnimationEndListener = null
        editPolygonDragListener = null
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Recalc size and polygon after configuration change
        postDelayed({
            onImageSizeUpdated()
            setPolygonSync(_polygon) // Recalc polygon after size changes
            // Copies are passed because setLinesSync clears the raw lists before reading its
            // arguments; passing the lists themselves would leave them empty.
            setLinesSync(_horizontalLines2D.toList(), _verticalLines2D.toList()) // and change lines color if necessary
        }, CONFIGURATION_CHANGE_DELAY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Offsets and scales depend on the measured size, so they are recomputed on each measure.
        onImageSizeUpdated()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Catches a new drawable whose intrinsic size differs, which onMeasure alone may not see.
        checkWhetherImageSizeUpdated()

        if (_polygon.isEmpty()) return

        canvas.save()
        // From here everything is drawn in corner space.
        canvas.translate(offsetX, offsetY)
        for (edge in edges) {
            canvas.drawLine(edge.pointA.x, edge.pointA.y, edge.pointB.x, edge.pointB.y,
                if (edge.isDetectedLine) paintOnLine else paint)
        }

        // While a corner is dragged only that corner's handle is drawn, and the magnifier is fed
        // its position as a fraction of the displayed image. Example: width 1080 with offsetX 40
        // gives a span of 1000, so a corner at x 500 gives 0.5.
        selectedCorner?.let { selectedCorner ->
            drawHandle(canvas, selectedCorner, cornerBitmap, 0f)
            canvas.save()
            canvas.translate(-offsetX, -offsetY)
            magnifierView?.let { magnifierView ->
                val relativeX = selectedCorner.x / (width.toFloat() - 2 * offsetX)
                val relativeY = selectedCorner.y / (height.toFloat() - 2 * offsetY)
                magnifierView.drawMagnifier(PointF(relativeX, relativeY))
            }
            canvas.restore()
        } ?: run {
            // While an edge is dragged only its handle is shown; otherwise all edge handles and
            // then all corner handles are drawn.
            selectedEdge?.let { selectedEdge ->
                drawHandle(canvas, selectedEdge.handle, edgeBitmap, selectedEdge.angleInDegrees)
            } ?: run {
                for (edge in edges) {
                    drawHandle(canvas, edge.handle, edgeBitmap, edge.angleInDegrees)
                }
                for (corner in corners) {
                    drawHandle(canvas, corner, cornerBitmap, 0f)
                }
            }
        }

        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true here still claims the gesture, so nothing behind this view receives it.
        if (!isPointsDraggable) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Hit box is a square of handleSize centered on the touch, in corner space.
                // Example: handleSize 48 gives 24 on each side.
                val touchThreshold = handleSize shr 1
                touchRect.set(event.x - offsetX - touchThreshold,
                    event.y - offsetY - touchThreshold,
                    event.x - offsetX + touchThreshold,
                    event.y - offsetY + touchThreshold
                )

                // Corners are tested before edge handles, so a corner wins when both are in reach.
                for (corner in corners) {
                    if (touchRect.contains(corner.x, corner.y)) {
                        selectedCorner = corner
                        invalidate()
                        editPolygonDragStateListener?.onPolygonDragStateChanged(true)
                        return true // Let only 1 point be selected
                    }
                }
                for (edge in edges) {
                    val handle = edge.handle
                    if (touchRect.contains(handle.x, handle.y)) {
                        selectedEdge = edge

                        // Raw event coordinates are stored; only the difference between events is
                        // used later.
                        edge.prevX = event.x
                        edge.prevY = event.y

                        // Lines adjacent to the current edge.
                        edge.lineA.calculateLine(edge.pointA, edge.pointFarA)
                        edge.lineB.calculateLine(edge.pointB, edge.pointFarB)

                        // Re-use point.
                        finger.set(handle)
                        invalidate()

                        editPolygonDragStateListener?.onPolygonDragStateChanged(true)
                        return true // Let only 1 edge be selected
                    }
                }
                // Returning false when nothing was hit means the rest of this gesture is not
                // delivered here.
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                selectedCorner?.let { selectedCorner ->
                    selectedCorner.set(event.x - offsetX, event.y - offsetY)
                    // The corner is clamped before ensureNoPolygonIntersection reorders the
                    // corners.
                    keepInsideView(selectedCorner)

                    ensureNoPolygonIntersection()

                    invalidate()
                } ?: run {
                    selectedEdge?.let { selectedEdge ->

                        finger.offset(event.x - selectedEdge.prevX, event.y - selectedEdge.prevY)

                        tmpPointA.set(selectedEdge.pointA)
                        tmpPointB.set(selectedEdge.pointB)

                        // The nearest detected line of the same orientation as the edge, measured
                        // from where the finger would put the handle.
                        val pair = findClosestEdge(selectedEdge, finger)
                        val line = pair.first
                        val distance = pair.second

                        // Snaps both endpoints onto the detected line. Otherwise the edge is
                        // shifted by the gap between finger and handle, e.g. finger (100,60) and
                        // handle (100,50) move both endpoints by (0,10).
                        if (line != null && distance < magneticLineTreshold) {
                            selectedEdge.pointA.set(line.start)
                            selectedEdge.pointB.set(line.end)
                            selectedEdge.isDetectedLine = true
                        } else {
                            selectedEdge.isDetectedLine = false

                            // Move edge to finger.
                            val handle = selectedEdge.handle
                            val dx = finger.x - handle.x
                            val dy = finger.y - handle.y

                            selectedEdge.pointA.offset(dx, dy)
                            selectedEdge.pointB.offset(dx, dy)
                        }

                        selectedEdge.edgeLine.calculateLine(selectedEdge.pointA, selectedEdge.pointB)

                        // Now detect is new edge/line is intersects two other points
                        // (by calculation intersections between tested line and incident lines).
                        val intersectA = selectedEdge.edgeLine.getIntersectionPoint(selectedEdge.lineA)
                        // A NaN intersection arises when the moved edge does not meet a
                        // neighbouring line, for example when they are parallel; the edge then
                        // reverts to its endpoints from before this event.
                        if (intersectA.x.isNaN() || intersectA.y.isNaN()) {
                            restoreSelectedEdge()
                            return false
                        }
                        // Writing the intersection moves the shared corner object, which drags the
                        // neighbouring edge along.
                        selectedEdge.pointA.set(intersectA)

                        val intersectB = selectedEdge.edgeLine.getIntersectionPoint(selectedEdge.lineB)
                        if (intersectB.x.isNaN() || intersectB.y.isNaN()) {
                            restoreSelectedEdge()
                            return false
                        }
                        selectedEdge.pointB.set(intersectB)

                        // Make it always be inside of the view.
                        keepInsideView(selectedEdge.pointA)
                        keepInsideView(selectedEdge.pointB)

                        // Updated only after a successful move, so a rejected move leaves the next
                        // delta measured from the last good event.
                        selectedEdge.prevX = event.x
                        selectedEdge.prevY = event.y

                        invalidate()
                    }
                }
                // Runs after every move, even one that changed nothing.
                checkPolygonSelection()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectedCorner = null
                selectedEdge = null
                magnifierView?.eraseMagnifier()
                editPolygonDragStateListener?.onPolygonDragStateChanged(false)
                // Exclusion rects are refreshed once the drag ends, using the final handle
                // positions.
                applySystemGestureExclusions()
                invalidate()
                return true
            }
            else -> {
                return super.onTouchEvent(event)
            }
        }
    }

    /**
     * Puts back the endpoints saved at the start of the current move and recomputes the edge's
     * line from them.
     */
    private fun restoreSelectedEdge() {
        selectedEdge?.let { selectedEdge ->
            selectedEdge.pointA.set(tmpPointA)
            selectedEdge.pointB.set(tmpPointB)

            selectedEdge.edgeLine.calculateLine(selectedEdge.pointA, selectedEdge.pointB)
        }
    }

    /**
     * Selected is true when the helper's full polygon is empty, or when each of its points has a
     * point of polygon within 0.01 on both axes; e.g. 0.5 matches 0.505. The listener hears only
     * changes, and the getter is re-read for each point.
     */
    private fun checkPolygonSelection() {
        val fullDetectedPolygon = PolygonHelper.getFullPolygon()
        val selected = fullDetectedPolygon.isEmpty() || fullDetectedPolygon.all { pointA ->
            polygon.any { pointB ->
                abs(pointA.x - pointB.x) < FULL_POLYGON_THRESHOLD &&
                        abs(pointA.y - pointB.y) < FULL_POLYGON_THRESHOLD
            }
        }
        if (fullPolygonSelected != selected) {
            editPolygonDragListener?.onPolygonSelectedStateChanged(selected)
        }
        fullPolygonSelected = selected
    }

    private fun applySystemGestureExclusions() {
        // Exclusion rects exist only from Android 10 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keep system back gestures away from the vertical edge handles and the corners.
            val edgeRects = edges.filter { !it.isHorizontal }.map { calculateExclusionRectForPoint(it.handle) }
            val cornerRects = corners.map { calculateExclusionRectForPoint(it) }
            systemGestureExclusionRects = cornerRects + edgeRects
        }
    }

    /**
     * A handleSize square centered on the point, moved into view coordinates and clamped to the
     * view. Example: handleSize 48, point (10,100) and offsetX 20 give left 6, top 76, right 54,
     * bottom 124.
     */
    private fun calculateExclusionRectForPoint(point: PointF): Rect {
        val halfSize = (handleSize / 2).toFloat()
        return Rect(
            (point.x - halfSize + offsetX).toInt().coerceIn(0, width),
            (point.y - halfSize + offsetY).toInt().coerceIn(0, height),
            (point.x + halfSize + offsetX).toInt().coerceIn(0, width),
            (point.y + halfSize + offsetY).toInt().coerceIn(0, height)
        )
    }

    private fun rotateInternalTo(value: Float, animated: Boolean = true) {
        // Kotlin's % keeps the sign, so 450 becomes 90 and -90 stays -90.
        val newRotation = value % FULL_CIRCLE
        // Scale depends only on the target angle, since rotation plus the difference equals
        // newRotation.
        val scaleBy = getRotationScale(rotation, newRotation - rotation)
        lastTargetRotation = newRotation
        animator?.cancel()
        if (animated) {
            // Shifts the current rotation by a full turn so the animation takes the short way.
            // Example: from 270, a clockwise step asks for 360, newRotation is 0, and the view
            // jumps to -90 and animates to 0.
            if (value >= FULL_CIRCLE) {
                super.setRotation(rotation - FULL_CIRCLE)
            }
            if (value <= -FULL_CIRCLE) {
                super.setRotation(rotation + FULL_CIRCLE)
            }

            // Rotation and the matching scale animate together; a later call cancels this animator
            // first.
            animator = animate()
                .rotation(newRotation)
                .scaleX(scaleBy)
                .scaleY(scaleBy)
                .setListener(object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        this@EditPolygonImageView.animator = null
                        // The magnifier receives the rotation reached at the end, not at the
                        // start.
                        magnifierView?.setImageRotation(rotation)
                        editPolygonAnimationEndListener?.onAnimationEnded()
                        invalidate()
                    }
                })
                .also { it.start() }

        } else {
            magnifierView?.setImageRotation(newRotation)

            scaleX = scaleBy
            scaleY = scaleBy
            invalidate()

            // super.setRotation is used because the override below routes back into
            // rotateInternalTo.
            super.setRotation(newRotation)
        }
    }

    /**
     * Every plain rotation change, including one from layout code, becomes an unanimated rotation
     * with the matching scale.
     */
    override fun setRotation(rotation: Float) {
        rotateInternalTo(rotation, false)
    }

    /**
     * Returns scalePortrait when the target angle is a multiple of 180 degrees and scaleLandscape
     * otherwise. Example: 270 gives 3 % 2 = 1, so landscape; 45 gives 0.5, also landscape.
     */
    private fun getRotationScale(currentRotation: Float, rotateBy: Float): Float {
        val absoluteRotation = abs((currentRotation + rotateBy) % FULL_CIRCLE)
        val portraitChecker = absoluteRotation / 90f % 2f
        if (portraitChecker == 0f) {
            return scalePortrait
        }
        return scaleLandscape
    }

    private fun ensureNoPolygonIntersection() {
        // Short-circuit intersection check.
        calculateMedian()
        // Edges are rebound only when the corners actually changed order.
        if (ensureCornersOrder()) {
            ensureEdgesOrder()
        }
    }

    /**
     * Averages the four corners as the center for the angular sort.
     */
    private fun calculateMedian() {
        var x = 0f
        var y = 0f
        for (i in 0 until CORNERS_COUNT) {
            val corner = corners[i]
            x += corner.x
            y += corner.y
        }
        medianX = x / CORNERS_COUNT.toFloat()
        medianY = y / CORNERS_COUNT.toFloat()
    }

    /**
     * Sorts the corners by angle around the center, so a dragged corner that crosses a neighbour
     * swaps places and the polygon does not self-intersect. It drains the queue fully, leaving it
     * empty for the next call, and returns true if any slot received a different point.
     */
    private fun ensureCornersOrder(): Boolean {
        var order = false
        pointsQueue.addAll(corners)

        for (i in 0 until CORNERS_COUNT) {
            val corner = pointsQueue.remove()
            if (corner != corners[i]) {
                order = true
            }
            corners[i] = corner
        }

        return order
    }

    /**
     * Edge i runs from corner i to i+1, with far points i-1 and i+2 taken modulo four. Example:
     * edge 0 uses corners 0 and 1, far points 3 and 2.
     */
    private fun ensureEdgesOrder() {
        // Reassign the edge points to follow the reordered corners.
        var i = 0
        while (i < CORNERS_COUNT) {
            val edge = edges[i]
            edge.pointA = corners[i]
            edge.pointB = corners[(i + 1) % CORNERS_COUNT]
            edge.pointFarA = corners[(i + CORNERS_COUNT - 1) % CORNERS_COUNT]
            edge.pointFarB = corners[(i + 2) % CORNERS_COUNT]
            i++
        }
    }

    /**
     * Marks each edge as on a line when its handle lies within the threshold of the nearest
     * detected line of its orientation.
     */
    private fun recolorLinesOnNewPolygonValue() {
        for (edge in edges) {
            val lineDistancePair = findClosestEdge(edge, edge.handle)
            val line = lineDistancePair.first
            val distance: Double = lineDistancePair.second

            edge.isDetectedLine = line != null && distance < magneticLineTreshold
        }
    }

    // Find out what line is closer to represent chosen edge of new polygon.
    private fun findClosestEdge(edge: Edge, finger: PointF): Pair<LineSegmentFloat?, Double> {
        var closestDistance = Double.MAX_VALUE
        var closestLine : LineSegmentFloat? = null
        if (edge.isHorizontal) {
            for ((index, line) in horizontalLines.withIndex()) {
                val distance = line.getDistanceToPoint(finger)
                if (distance < closestDistance) {
                    closestDistance = distance
                    // The distance comes from the Line list, while the returned segment is the 2D
                    // entry at the same index.
                    closestLine = horizontalLines2D[index]
                }
            }
        } else {
            for ((index, line) in verticalLines.withIndex()) {
                val distance = line.getDistanceToPoint(finger)
                if (distance < closestDistance) {
                    closestDistance = distance
                    closestLine = verticalLines2D[index]
                }
            }
        }
        return Pair(closestLine, closestDistance)
    }

    /**
     * Replaces every Edge, which drops any isDetectedLine flags and cached lines; callers recolor
     * afterwards.
     */
    private fun updateEdges() {
        edges.clear()
        var i = 0
        while (i < corners.size) {
            val edge = Edge().apply {
                this.pointA = corners[i]
                this.pointB = corners[(i + 1) % CORNERS_COUNT]
                this.pointFarA = corners[(i + CORNERS_COUNT - 1) % CORNERS_COUNT]
                this.pointFarB = corners[(i + 2) % CORNERS_COUNT]
            }
            edges.add(edge)
            i++
        }
    }

    private fun drawHandle(canvas: Canvas, point: PointF, handle: Bitmap?, degrees: Float) {
        handle?.let { bitmap ->
            canvas.save()
            if (degrees != 0f) {
                canvas.rotate(degrees, point.x, point.y)
            }
            // View scale for the current rotation, which the inverse below cancels.
            val rotationScale = getRotationScale(rotation, 0f)

            // Invert the view scale so the handles keep their size
            val markerScale = 1.0f / rotationScale
            // Scaling around the point keeps the handle centered there while its bitmap size stays
            // constant on screen.
            canvas.scale(markerScale, markerScale, point.x, point.y)
            canvas.drawBitmap(
                bitmap,
                point.x - (bitmap.width shr 1),
                point.y - (bitmap.height shr 1),
                handlePaint)
            canvas.restore()
        }
    }

    fun setEditPolygonDragStateListener(editPolygonDragStateListener: EditPolygonDragStateListener?) {
        this.editPolygonDragStateListener = editPolygonDragStateListener
    }

    fun setEditPolygonDragListener(editPolygonDragListener: EditPolygonDragListener?) {
        this.editPolygonDragListener = editPolygonDragListener
    }

    fun setEditPolygonAnimationEndListener(editPolygonAnimationEndListener: EditPolygonAnimationEndListener?) {
        this.editPolygonAnimationEndListener = editPolygonAnimationEndListener
    }

    fun setEdgeColor(color: Int) {
        paint.color = color
    }

    fun setEdgeColorOnLine(color: Int) {
        paintOnLine.color = color
    }

    /**
     * Both paints share one stroke width; the new width shows on the next draw.
     */
    fun setEdgeWidth(width: Float) {
        polygonStrokeWidth = width
        paint.strokeWidth = width
        paintOnLine.strokeWidth = polygonStrokeWidth
    }

    fun setAnchorPointsColor(color: Int) {
        handlePaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    fun setLines(horizontalLines: List<LineSegmentFloat>, verticalLines: List<LineSegmentFloat>) {
        // Deferred with post, so the update runs on the UI thread after the current message.
        post { setLinesSync(horizontalLines, verticalLines) }
    }

    private fun setLinesSync(horizontalLines: List<LineSegmentFloat>, verticalLines: List<LineSegmentFloat>) {
        _verticalLines2D.clear()
        _verticalLines2D.addAll(verticalLines)

        _horizontalLines2D.clear()
        _horizontalLines2D.addAll(horizontalLines)

        // Fresh point copies are handed to scaleLines and used for the distance lines, leaving the
        // caller's segment objects and the stored raw lists apart from them.
        val horizontalCopies = horizontalLines.map { (start, end) ->
            LineSegmentFloat(PointF(start.x, start.y), PointF(end.x, end.y))
        }
        this.horizontalLines2D.clear()
        this.horizontalLines2D.addAll(polygonHelper.scaleLines(horizontalCopies))
        this.horizontalLines.clear()
        for ((start, end) in horizontalCopies) {
            this.horizontalLines.add(Line().apply { calculateLine(start, end) })
        }

        val verticalCopies = verticalLines.map { (start, end) ->
            LineSegmentFloat(PointF(start.x, start.y), PointF(end.x, end.y))
        }
        this.verticalLines2D.clear()
        this.verticalLines2D.addAll(polygonHelper.scaleLines(verticalCopies))
        this.verticalLines.clear()
        for ((start, end) in verticalCopies) {
            this.verticalLines.add(Line().apply { calculateLine(start, end) })
        }
        // Edges are rebuilt around the existing corners and then recolored against the new lines.
        updateEdges()

        recolorLinesOnNewPolygonValue()

        invalidate()
    }

    fun setMagnifier(magnifier: MagnifierView?) {
        this.magnifierView = magnifier
        invalidate()
    }

    fun setPolygon(newPolygon: List<PointF>) {
        // Deferred with post, like setLines.
        post { setPolygonSync(newPolygon) }
    }

    private fun setPolygonSync(newPolygon: List<PointF>) {
        // An empty list is ignored and the previous polygon stays in place.
        if (newPolygon.isEmpty()) return

        // Stores copies so the caller's points are not shared with this view.
        val polygon = newPolygon.map { PointF(it.x, it.y) }
        _polygon = polygon

        if (corners.isNotEmpty()) {
            polygonHelper.getDrawingPolygon(newPolygon, corners)
        }
        checkPolygonSelection()

        // Edges are rebuilt and recolored only when there are lines to match against.
        if (verticalLines.isNotEmpty() || horizontalLines.isNotEmpty()) {
            updateEdges()
            recolorLinesOnNewPolygonValue()
        }

        applySystemGestureExclusions()
        invalidate()
    }

    fun rotateClockwise() {
        // Steps from the last target, not the current angle, so quick repeated taps are not lost
        // during animation.
        rotateInternalTo(lastTargetRotation + 90f, true)
    }

    fun rotateCounterClockwise() {
        rotateInternalTo(lastTargetRotation - 90f, true)
    }

    fun setRotationAnimated(rotation: Float) {
        rotateInternalTo(rotation, true)
    }

    /**
     * Rotates the bounds about their center, takes the axis-aligned box around the result, and
     * returns the largest uniform scale that fits it in the view's padded area. Example: a
     * 1000x800 view and 2000x1000 bounds give min(0.5, 0.8) = 0.5 at 0 degrees and min(1.0, 0.4) =
     * 0.4 at 90 degrees.
     */
    private fun fitRectToView(view: View, rotation: Float, bounds: RectF): Float {
        // Falls back to the measured size before layout has assigned width and height.
        val viewWidth = if (view.width != 0) view.width else view.measuredWidth
        val viewHeight = if (view.height != 0) view.height else view.measuredHeight
        val realRect = RectF(0f, 0f,
            (viewWidth - view.paddingLeft - view.paddingRight).toFloat(),
            (viewHeight - view.paddingBottom - view.paddingTop).toFloat())

        val matrix = Matrix()
        matrix.setRotate(rotation, bounds.centerX(), bounds.centerY())
        matrix.mapRect(bounds)

        matrix.reset()
        matrix.setRectToRect(bounds, realRect, Matrix.ScaleToFit.FILL)

        val values = FloatArray(9)
        matrix.getValues(values)

        return min(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y])
    }

    private fun checkWhetherImageSizeUpdated() {
        imageView.drawable?.let { bitmap ->
            if (bitmap.intrinsicWidth != lastKnownImageWidth || bitmap.intrinsicHeight != lastKnownImageHeight) {
                lastKnownImageWidth = bitmap.intrinsicWidth
                lastKnownImageHeight = bitmap.intrinsicHeight
                onImageSizeUpdated()
            }
        }
    }

    private fun onImageSizeUpdated() {
        val bitmap = imageView.drawable ?: return
        offsetX = 0f
        offsetY = 0f
        imageView.imageMatrix.getValues(imageMatrix)
        val bitmapWidth = bitmap.intrinsicWidth
        val bitmapHeight = bitmap.intrinsicHeight
        val imageBounds = RectF(
                0f, 0f,
                bitmapWidth.toFloat() * scaleX,
                bitmapHeight.toFloat() * scaleY
        )
        scalePortrait = fitRectToView(this, 0f, imageBounds) * scaleX
        scaleLandscape = fitRectToView(this, 90f, imageBounds) * scaleY
        // Centers the scaled image. Continuing the example: 2000x1000 at 0.5 fills the width, so
        // offsetX is 0, while a height of 500 in 800 gives offsetY 150.
        if (bitmapWidth * scalePortrait < width) {
            offsetX = ((width - (bitmapWidth * scalePortrait).toInt()) shr 1).toFloat()
        }
        if (bitmapHeight * scalePortrait < height) {
            offsetY = ((height - (bitmapHeight * scalePortrait).toInt()) shr 1).toFloat()
        }

        // The helper gets the displayed image size, rounded up, e.g. 1000x500.
        polygonHelper.setImageSize(ceil(bitmapWidth.toDouble() * scalePortrait).toInt(), ceil(bitmapHeight.toDouble() * scalePortrait).toInt())

        // Keep the landscape scale relative to the portrait scale.
        scaleLandscape /= scalePortrait
        scalePortrait = 1.0f
        // When the view already sits at 90 or 270 degrees, the new landscape scale is applied at
        // once.
        val isLandscape = abs(rotation / 90 % 2) == 1.0f
        if (isLandscape) {
            scaleX = scaleLandscape
            scaleY = scaleLandscape
        }

        // Recomputes the corners for the new size from the stored polygon.
        if (_polygon.isNotEmpty()) {
            polygonHelper.getDrawingPolygon(_polygon, corners)
        }
    }

    /**
     * Clamps a point to the displayed image area in corner space. Example: width 1080 with offsetX
     * 40 allows x from 0 to 1000.
     */
    private fun keepInsideView(point: PointF) {
        point.set(
                point.x.coerceIn(0f, width.toFloat() - offsetX * 2),
                point.y.coerceIn(0f, height.toFloat() - offsetY * 2)
        )
    }
}
