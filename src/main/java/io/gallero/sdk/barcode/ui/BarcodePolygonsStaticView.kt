package io.gallero.sdk.barcode.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeCounterFrameHandler
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.R
import io.gallero.sdk.ui.BasePolygonView
import io.gallero.sdk.util.view.PolygonViewHelper

/**
 * The default barcode polygon view for reading List of Barcodes.
 * It handles drawing barcode polygons and shadows, and positions a barcode item view for each barcode item.
 * The result polygon coordinates specify these for the whole camera preview,
 * so make sure this view is going to fill the fullscreen (fitXY scale type).
 */
class BarcodePolygonsStaticView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), BasePolygonView {

    /**
     * When null, every barcode is drawn with the declined style.
     */
    var barcodeAcceptanceDelegate: BarcodeAcceptanceDelegate? = null

    var barcodeAppearanceDelegate: BarcodeAppearanceDelegate? = null
    private var frameHeight = 0
    private var frameWidth = 0
    private var orientation = 0

    /**
     * Default barcode polygon style used for all barcodes (unless the [barcodeAppearanceDelegate] sets a specific style for a particular barcode)
     */
    private var defaultPolygonStyle: BarcodePolygonStyle = BarcodePolygonStyle(
        true,
        true,
        true,
        0f,
        2f,
        Color.WHITE,
        Color.BLACK,
        Color.WHITE,
        Color.BLACK,
        true)

    /**
     * Barcode element corresponding to one of Barcode in frame
     * @see BarcodeElementState
     */
    private var barcodeElements: List<BarcodeElementState> = listOf()

    /**
     * Pool of root barcode views which can be reuse when showing another frame
     */
    private val viewsPool = mutableListOf<View>()

    /**
     * Helper class Converting and storing polygon corner coordinates, if needed.
     * @see PolygonViewHelper.polygonToPoints
     */
    private val polygonHelper: PolygonViewHelper = PolygonViewHelper()
    private var finderRect: Rect = Rect()

    /**
     * Factory to provide a custom UI element for each Barcode Item
     */
    var barcodeItemViewFactory: BarcodeItemViewFactory? = DefaultBarcodeItemViewFactory()

    /**
     * Binder handler to bind data to a custom UI element
     */
    var barcodeItemViewBinder: BarcodeItemViewBinder? = DefaultBarcodeItemViewBinder()

    /**
     * Position handler to set the generated barcode item view to a specific position
     */
    var barcodeItemViewPositionHandler: BarcodeItemViewPositionHandler? = DefaultBarcodeItemViewPositionHandler()

    /**
     * Callback [BarcodeCounterFrameHandler.ResultHandler] which will be called after each processed frame
     * to update the polygons shown by this view.
     */
    val barcodesResultHandler = BarcodeCounterFrameHandler.ResultHandler { result, frame ->
        if (result is Result.Success) {
            orientation = frame.frameOrientation
            // Without a finder rect the offset is zero, so points are normalized against the whole
            // frame.
            finderRect = frame.finderRect ?: Rect(0, 0, 0, 0)
            frameWidth = frame.width
            frameHeight = frame.height

            // Skips the frame when either side is zero, which would otherwise make the
            // normalization below divide by zero.
            if (frameWidth != 0 && frameHeight != 0) {
                val barcodes = result.data.barcodes
                val newPolygons = barcodes.map { barcodeItem ->
                    BarcodeElementState(barcodeItem, defaultPolygonStyle).also { state ->
                        barcodeItem.extendedQuad
                            .map { point ->
                                // Normalize the point, shifted by the finder offset, to the rotated frame size
                                val frameBounds = RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat())
                                // mapRect returns the axis-aligned bounds of the rotated frame, so
                                // at 90 or 270 degrees width and height swap. A 1920x1080 frame
                                // rotated by 90 gives a 1080 wide, 1920 high rectangle. width()
                                // and height() stay positive even though the rotated rect lies at
                                // negative coordinates.
                                val transformedFrameSize = RectF()
                                Matrix().apply {
                                    setRotate(orientation.toFloat(), 0f, 0f)
                                }.mapRect(transformedFrameSize, frameBounds)

                                val topOffset = finderRect.top
                                val leftOffset = finderRect.left

                                // Adds the finder offset, then divides by the rotated frame size,
                                // giving coordinates in 0..1 for points inside the frame. With x =
                                // 100, finder left = 20 and rotated width 1080, the result is 120
                                // / 1080 ≈ 0.111.
                                val pXCoordinate = (point.x + leftOffset) / transformedFrameSize.width()
                                val pYCoordinate = (point.y + topOffset) / transformedFrameSize.height()

                                PointF(pXCoordinate, pYCoordinate)
                            }.let {
                                // Writes the flat x,y pairs into state.points, using the layout
                                // that onSizeChanged passes to the helper.
                                polygonHelper.polygonToPoints(it, state.points)
                            }
                    }
                }
                // This runs on the thread that calls the handler; the element list, views and
                // paints are only touched on the UI thread, in the post below.
                post {
                    barcodeElements = newPolygons
                    updatePolygon()
                }
            }
        } else {
            // Drops all polygons and their views for any result other than Success, and redraws.
            post { clearBarcodes() }
        }
        false
    }


    init {
        initView(context, attrs)
    }

    private fun createView(): View? {
        return barcodeItemViewFactory?.createView()
    }

    private fun fillPaint(paint: Paint, polygonState: BarcodePolygonStyle) {
        val fillColor = polygonState.fillColor
        // Scales the colour's own alpha by defaultFillPaintAlpha. Opaque 255 becomes 51, so the
        // fill stays translucent over the preview.
        paint.color = Color.argb(
            ((fillColor shr 24 and 0xff) * defaultFillPaintAlpha).toInt(),
            fillColor shr 16 and 0xff,
            fillColor shr 8 and 0xff,
            fillColor and 0xff)
        paint.pathEffect = CornerPathEffect(polygonState.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    private fun highlightedFillPaint(paint: Paint, polygonState: BarcodePolygonStyle) {
        val fillDeclinedColor = polygonState.fillDeclinedColor
        paint.color = Color.argb(
            ((fillDeclinedColor shr 24 and 0xff) * defaultFillPaintAlpha).toInt(),
            fillDeclinedColor shr 16 and 0xff,
            fillDeclinedColor shr 8 and 0xff,
            fillDeclinedColor and 0xff)
        paint.pathEffect = CornerPathEffect(polygonState.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // FrameLayout skips onDraw by default; without this no polygons would be drawn.
        setWillNotDraw(false)
        attrs?.apply {
            loadAttributes(context, this)
        }
    }

    /**
     * Loads the xml attributes and initializes the polygon style
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        // recycle sits in finally so the TypedArray is released even if reading an attribute
        // throws.
        context.obtainStyledAttributes(attrs, R.styleable.BarcodePolygonsStaticView).apply {
            try {
                // Polygon inner styles with custom xml attributes
                var fillColor = getColor(R.styleable.BarcodePolygonsStaticView_polygonFillColor, Color.TRANSPARENT)
                // A transparent fill colour, which is also the default, turns the fill off
                // entirely.
                val useFill = fillColor != Color.TRANSPARENT
                var strokeColor = getColor(R.styleable.BarcodePolygonsStaticView_polygonStrokeColor, Color.WHITE)
                var cornerRadius = getDimension(R.styleable.BarcodePolygonsStaticView_polygonRoundedCornersRadius, resources.getDimension(io.gallero.sdk.base.R.dimen.polygon_stroke_radius))
                var fillDeclineColor = getColor(R.styleable.BarcodePolygonsStaticView_polygonFillDeclinedColor, Color.TRANSPARENT)
                val useFillDeclined = fillDeclineColor != Color.TRANSPARENT
                var strokeDeclinedColor = getColor(R.styleable.BarcodePolygonsStaticView_polygonStrokeDeclinedColor, Color.GREEN)
                var strokeWidth = getDimension(R.styleable.BarcodePolygonsStaticView_polygonStrokeWidth, resources.getDimension(io.gallero.sdk.base.R.dimen.polygon_stroke_width))
                val drawShadow = getBoolean(R.styleable.BarcodePolygonsStaticView_drawShadow, false)

                // drawPolygon is always true for the xml-built style; only the appearance delegate
                // can turn it off.
                defaultPolygonStyle = BarcodePolygonStyle(
                    true, useFill, useFillDeclined, cornerRadius, strokeWidth, strokeColor, strokeDeclinedColor, fillColor, fillDeclineColor, drawShadow)
            } finally {
                recycle()
            }
        }
    }

    private fun strokeHighLightedPaint(paint: Paint, polygonState: BarcodePolygonStyle) {
        paint.color = polygonState.strokeDeclinedColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = polygonState.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(polygonState.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }


    private fun strokePaint(paint: Paint, polygonState: BarcodePolygonStyle) {
        paint.color = polygonState.strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = polygonState.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(polygonState.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }

    private fun updatePath(barcodeElement: BarcodeElementState) {
        val path = barcodeElement.path
        val points = barcodeElement.points

        // Create path for barcode element
        path.rewind()
        // points holds x,y pairs, so it needs an even size of at least 2 for this indexing and the
        // loop below.
        path.moveTo(points[0], points[1])

        // Collect the path points, which are passed to the position handler
        val pathPoints = arrayListOf<PointF>()
        for (i in 2 until points.size step 2) {
            pathPoints.add(PointF(points[i], points[i + 1]))
            path.lineTo(points[i], points[i + 1])
        }
        pathPoints.add(0, PointF(points[0], points[1]))

        path.close()

        val bounds = RectF()
        // Request bounds value, which is used for the barcode info view
        path.computeBounds(bounds, true)

        // Center the barcode info view on the polygon bounds
        barcodeElement.view?.let { view ->
            view.post {
                // Runs inside view.post so measuredWidth and measuredHeight come from a measure
                // pass after addView. The position handler may then move the view away from the
                // centre.
                view.x = bounds.centerX() - view.measuredWidth / 2
                view.y = bounds.centerY() - view.measuredHeight / 2
                barcodeItemViewPositionHandler?.adjustPosition(view, pathPoints, bounds)
            }
        }
    }

    private fun updatePolygon() {

        // Remove all existing view in pool from container
        viewsPool.forEach {
            // Detaches pooled views so they can be re-added in the order of the current elements.
            if (it != null && indexOfChild(it) != -1) {
                removeView(it)
            }
        }

        if (viewsPool.size < barcodeElements.size) {
            val countViews = barcodeElements.size - viewsPool.size
            (0..countViews).forEach {
                val view = createView()
                if (view != null) {
                    viewsPool.add(view)
                }
            }
        }

        // Add views for current barcode elements and set into them
        barcodeElements.forEachIndexed { index, barcodeElementState ->
            val getViewResult = viewsPool.getOrNull(index)
            if (getViewResult != null) {
                addView(getViewResult, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                barcodeElementState.view = getViewResult
            }
        }

        // The style is resolved again for every frame; a null from the delegate keeps the default
        // style.
        barcodeElements.forEachIndexed { index, barcodeElementState ->
            barcodeElementState.polygonStyle = barcodeAppearanceDelegate?.getPolygonStyle(defaultPolygonStyle, barcodeElementState.barcodeItem) ?: defaultPolygonStyle

            if (barcodeElementState.polygonStyle.drawPolygon) {
                // Paint roles by field: cornerPaint is the accepted outline, strokePaint the
                // declined outline, fillPaint the accepted fill and backgroundPaint the declined
                // fill.
                strokePaint(barcodeElementState.cornerPaint, barcodeElementState.polygonStyle)
                strokeHighLightedPaint(barcodeElementState.strokePaint, barcodeElementState.polygonStyle)
                fillPaint(barcodeElementState.fillPaint, barcodeElementState.polygonStyle)
                highlightedFillPaint(barcodeElementState.backgroundPaint, barcodeElementState.polygonStyle)

                // The shadow is only applied to an outline whose matching fill is off, and only on
                // API 26 and above. In every other case the shadow is cleared so a reused paint
                // loses it.
                updateShadows(barcodeElementState.polygonStyle.shouldDrawShadows, barcodeElementState.cornerPaint, barcodeElementState.polygonStyle.useFill)
                updateShadows(barcodeElementState.polygonStyle.shouldDrawShadows, barcodeElementState.strokePaint, barcodeElementState.polygonStyle.useFillDeclined)
            }

            // Fill path for polygon
            updatePath(barcodeElementState)

            // Create info view for frame item
            barcodeItemViewBinder?.also {
                // With no acceptance delegate every barcode is treated as declined. visible is
                // only updated while a binder is set.
                val isAccepted = barcodeAcceptanceDelegate?.shouldAccept(barcodeElements[index].barcodeItem) ?: false
                barcodeElementState.visible = isAccepted
                barcodeElementState.view?.apply {
                    it.bindView(barcodeElementState.view!!, barcodeElementState.barcodeItem, isAccepted)
                }
            }
        }

        //require redraw (when this view is/becomes VISIBLE)
        if (visibility == VISIBLE) {
            // Invalidation is skipped while the view is not VISIBLE.
            postInvalidate()
        }
    }

    private fun updateShadows(drawShadow: Boolean, paint: Paint, useFill: Boolean) {
        val buildVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        if (!useFill && drawShadow && buildVersion) {
            paint.setShadowLayer(35f, 0.0f, 0.0f, Color.BLACK)
        } else {
            paint.clearShadowLayer()
        }
    }

    /** Clear all barcodes */
    fun clearBarcodes() {
        barcodeElements = emptyList()
        viewsPool.forEach {
            if (it != null && indexOfChild(it) != -1) {
                removeView(it)
            }
        }
        postInvalidate() //require redraw
    }

    /**
     * The fill is drawn before the outline so the outline stays on top. visible picks the accepted
     * or the declined paint pair.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        barcodeElements.forEach {
            val path = it.path
            if (it.polygonStyle.drawPolygon) {
                if (it.visible) {
                    if (it.polygonStyle.useFill) {
                        // Draw inner area of outline
                        canvas.drawPath(path, it.fillPaint)
                    }
                    // Draw polygon outline
                    canvas.drawPath(path, it.cornerPaint)
                } else {
                    if (it.polygonStyle.useFillDeclined) {
                        // Draw inner declined area of outline
                        canvas.drawPath(path, it.backgroundPaint)
                    }
                    // Draw declined outline
                    canvas.drawPath(path, it.strokePaint)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        //update the data conversion helper's layout stats
        polygonHelper.setLayout(0, 0, w, h)
    }

    /**
     * Default barcode polygon style
     * Used for barcodes based on state and type
     */
    data class BarcodePolygonStyle(
        var drawPolygon: Boolean,
        val useFill: Boolean,
        val useFillDeclined: Boolean,
        val cornerRadius: Float,
        val strokeWidth: Float,
        val strokeColor: Int,
        val strokeDeclinedColor: Int,
        val fillColor: Int,
        val fillDeclinedColor: Int,
        val shouldDrawShadows: Boolean)

    interface BarcodeItemViewFactory {
        fun createView(): View
    }

    interface BarcodeAcceptanceDelegate {
        /**
         * @return `true` if the barcode is accepted, `false` to draw it with the declined style
         */
        fun shouldAccept(barcodeItem: BarcodeItem): Boolean
    }

    interface BarcodeAppearanceDelegate {
        /**
         * @return custom [BarcodePolygonStyle] to apply only to the current [BarcodeItem], `null` not to change default style
         */
        fun getPolygonStyle(defaultStyle: BarcodePolygonStyle, barcodeItem: BarcodeItem): BarcodePolygonStyle?
    }

    interface BarcodeItemViewPositionHandler {
        fun adjustPosition(view: View, path: List<PointF>, bounds: RectF)
    }

    interface BarcodeItemViewBinder {
        fun bindView(view: View, barcodeItem: BarcodeItem, isBarcodeAccepted: Boolean)
    }

    /** The default item view: white text on a dark translucent label, made in this view's context. */
    inner class DefaultBarcodeItemViewFactory : BarcodeItemViewFactory {
        override fun createView(): View = TextView(context).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.argb(160, 0, 0, 0))
            setPadding(8, 4, 8, 4)
        }
    }

    /** Binds the barcode's text to a default item view. */
    class DefaultBarcodeItemViewBinder : BarcodeItemViewBinder {
        override fun bindView(view: View, barcodeItem: BarcodeItem, isBarcodeAccepted: Boolean) {
            (view as? TextView)?.text = barcodeItem.text
        }
    }

    /** Leaves the item view where this view puts it, centred on its polygon's bounds. */
    class DefaultBarcodeItemViewPositionHandler : BarcodeItemViewPositionHandler {
        override fun adjustPosition(view: View, path: List<PointF>, bounds: RectF) = Unit
    }

    companion object {
        /**
         * Multiplier applied to the fill colours' alpha, not an absolute alpha.
         */
        private const val defaultFillPaintAlpha = 0.2
    }
}
