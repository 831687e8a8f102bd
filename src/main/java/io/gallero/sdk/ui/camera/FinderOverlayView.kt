package io.gallero.sdk.ui.camera

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.camera.IFinderCoreMath
import io.gallero.sdk.camera.IFinderView

/**
 * Dims the camera preview outside a finder rectangle and strokes its border. Where the finder sits
 * comes from [getFinderMath]: sized from the XML attributes (fixed or maximum size, minimum
 * padding) and from the preview size the camera reports. Children with the ids
 * `finder_top_placeholder`, `finder_center_placeholder` and `finder_bottom_placeholder` are laid
 * over the area above, inside and below the finder.
 */
open class FinderOverlayView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), IFinderView {

    /** Distance of the finder from each edge of this view, in pixels. */
    var overlayLeftPadding: Int = 0
    var overlayTopPadding: Int = 0
    var overlayRightPadding: Int = 0
    var overlayBottomPadding: Int = 0

    private val defaultFinderMath = FinderCoreMath()

    private val defaultRecalculateDelegate = FinderMathRecalculateDelegate { insets ->
        post { applyInsets(insets) }
    }

    private var overlayColor: Int = ContextCompat.getColor(context, R.color.default_finder_overlay_color)
    private var strokeColor: Int = ContextCompat.getColor(context, R.color.default_finder_overlay_stroke_color)
    private var strokeWidth: Float = resources.getDimension(R.dimen.default_finder_stroke_width)
    private var cornerRadius: Float = resources.getDimension(R.dimen.default_finder_corner_radius)

    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val finderRect = RectF()
    private val overlayPath = Path()

    init {
        setWillNotDraw(false)
        context.theme.obtainStyledAttributes(attrs, R.styleable.FinderOverlayView, 0, 0).also { array ->
            overlayColor = array.getColor(R.styleable.FinderOverlayView_overlay_color, overlayColor)
            strokeColor = array.getColor(R.styleable.FinderOverlayView_overlay_stroke_color, strokeColor)
            strokeWidth = array.getDimension(R.styleable.FinderOverlayView_stroke_width, strokeWidth)
            cornerRadius = array.getDimension(R.styleable.FinderOverlayView_sbsdk_corner_radius, cornerRadius)
            initFinderMathFromXml(array, defaultFinderMath)
        }
        defaultFinderMath.onRecalculateDelegate = defaultRecalculateDelegate
        initPaintAndRect()
    }

    override val finderCoreMath: IFinderCoreMath
        get() = getFinderMath()

    /** The math that places the finder; subclasses may place it differently. */
    open fun getFinderMath(): FinderCoreMath = defaultFinderMath

    /** Told of each new finder position; applies it to this view. */
    open fun getOnRecalculateDelegate(): FinderMathRecalculateDelegate = defaultRecalculateDelegate

    /** Places the finder again for the current size of this view. */
    open fun calculateFinderViewSize() {
        getFinderMath().calculateInsets(measuredWidth, measuredHeight)
    }

    /**
     * Reads the finder size attributes into [math] and recycles [array]: a fixed size, a maximum
     * size and the minimum padding around the finder.
     */
    protected fun initFinderMathFromXml(array: TypedArray, math: FinderCoreMath) {
        try {
            math.fixedFinderWidthInPx = array.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_width, -1)
            math.fixedFinderHeightInPx = array.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_height, -1)
            math.targetMaxWidth = array.getDimensionPixelSize(R.styleable.FinderOverlayView_max_width, -1)
            math.targetMaxHeight = array.getDimensionPixelSize(R.styleable.FinderOverlayView_max_height, -1)
            val minPadding = array.getDimensionPixelSize(
                R.styleable.FinderOverlayView_min_padding,
                resources.getDimensionPixelSize(R.dimen.default_min_finder_padding)
            )
            math.finderInsets = Insets.of(minPadding, minPadding, minPadding, minPadding)
        } finally {
            array.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        calculateFinderViewSize()
    }

    private fun applyInsets(insets: Insets) {
        overlayLeftPadding = insets.left
        overlayTopPadding = insets.top
        overlayRightPadding = insets.right
        overlayBottomPadding = insets.bottom
        resizeContentViews()
        initPaintAndRect()
        invalidate()
    }

    /** Lays the placeholder children over the areas above, inside and below the finder. */
    fun resizeContentViews() {
        val finderHeight = (height - overlayTopPadding - overlayBottomPadding).coerceAtLeast(0)
        place(findViewById(R.id.finder_top_placeholder), 0, 0, width, overlayTopPadding)
        place(
            findViewById(R.id.finder_center_placeholder), overlayLeftPadding, overlayTopPadding,
            (width - overlayLeftPadding - overlayRightPadding).coerceAtLeast(0), finderHeight
        )
        place(findViewById(R.id.finder_bottom_placeholder), 0, overlayTopPadding + finderHeight, width, overlayBottomPadding)
    }

    private fun place(view: View?, left: Int, top: Int, width: Int, height: Int) {
        val child = view ?: return
        (child.layoutParams as? LayoutParams)?.let {
            it.width = width
            it.height = height
            it.leftMargin = left
            it.topMargin = top
            child.layoutParams = it
        }
    }

    /** Colour of the dimmed area outside the finder. */
    fun setOverlayColor(overlayColor: Int) {
        this.overlayColor = overlayColor
        initPaintAndRect()
        invalidate()
    }

    /** Colour and width of the finder's border. */
    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        initPaintAndRect()
        invalidate()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth = strokeWidth.toFloat()
        initPaintAndRect()
        invalidate()
    }

    /** Recomputes the finder rectangle and the paints from the current paddings and colours. */
    fun initPaintAndRect() {
        overlayPaint.style = Paint.Style.FILL
        overlayPaint.color = overlayColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = strokeColor
        strokePaint.strokeWidth = strokeWidth
        finderRect.set(
            overlayLeftPadding.toFloat(), overlayTopPadding.toFloat(),
            (width - overlayRightPadding).toFloat(), (height - overlayBottomPadding).toFloat()
        )
        overlayPath.reset()
        overlayPath.fillType = Path.FillType.EVEN_ODD
        overlayPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        if (finderRect.width() > 0 && finderRect.height() > 0) {
            overlayPath.addRoundRect(finderRect, cornerRadius, cornerRadius, Path.Direction.CW)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(overlayPath, overlayPaint)
        if (finderRect.width() > 0 && finderRect.height() > 0 && strokeWidth > 0) {
            canvas.drawRoundRect(finderRect, cornerRadius, cornerRadius, strokePaint)
        }
    }
}
