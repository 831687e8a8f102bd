package io.gallero.sdk.document.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.Insets
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.geometry.AspectRatio

/**
 * The finder of the legacy [DocumentScannerView]: a [FinderOverlayView][io.gallero.sdk.ui.camera.FinderOverlayView]
 * whose placement, colours and placeholders are set in code, and which draws the auto-snap countdown
 * as a stroke growing along the finder's border.
 */
class DocumentFinderOverlayView(context: Context, attrs: AttributeSet? = null) :
    io.gallero.sdk.ui.camera.FinderOverlayView(context, attrs), IAutoSnappingController.AutoSnappingStateListener {

    private var autoSnapProgressEnabled = true
    private var progress = 0f
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    fun setTopPlaceholder(view: View) = setPlaceholder(view, R.id.finder_top_placeholder)
    fun setFinderPlaceholder(view: View) = setPlaceholder(view, R.id.finder_center_placeholder)
    fun setBottomPlaceholder(view: View) = setPlaceholder(view, R.id.finder_bottom_placeholder)

    /** Puts [view] in the place of the placeholder [id], which [resizeContentViews] lays out. */
    private fun setPlaceholder(view: View, id: Int) {
        findViewById<View>(id)?.let { removeView(it) }
        view.id = id
        addView(view, LayoutParams(0, 0))
        resizeContentViews()
    }

    fun setAutoSnapProgressEnabled(enabled: Boolean) {
        autoSnapProgressEnabled = enabled
        if (!enabled) onAutoSnappingCanceled()
    }

    fun setAutoSnappingProgressStrokeColor(color: Int) {
        progressPaint.color = color
    }

    fun setAutoSnappingProgressStrokeWidth(width: Int) {
        progressPaint.strokeWidth = width.toFloat()
    }

    /** Insets of the finder from this view's edges; a null side keeps its current inset. */
    fun setFinderInset(left: Int?, top: Int?, right: Int?, bottom: Int?) {
        val math = getFinderMath()
        val insets = math.finderInsets
        math.finderInsets = Insets.of(left ?: insets.left, top ?: insets.top, right ?: insets.right, bottom ?: insets.bottom)
        calculateFinderViewSize()
    }

    /** Room kept free of the finder at the edges (e.g. under system bars); a null side keeps its value. */
    fun setSafeAreaInset(left: Int?, top: Int?, right: Int?, bottom: Int?) {
        val math = getFinderMath()
        val insets = math.safeAreaInsets
        math.safeAreaInsets = Insets.of(left ?: insets.left, top ?: insets.top, right ?: insets.right, bottom ?: insets.bottom)
        calculateFinderViewSize()
    }

    fun setFinderMinPadding(padding: Int) = setFinderInset(padding, padding, padding, padding)

    fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>) {
        getFinderMath().requiredAspectRatiosInternal = requiredAspectRatios
        calculateFinderViewSize()
    }

    override fun onAutoSnappingIn(ms: Long) {
        if (!autoSnapProgressEnabled || progressAnimator.isRunning) return
        progressAnimator.duration = ms
        progressAnimator.start()
    }

    override fun onAutoSnappingCanceled() {
        progressAnimator.cancel()
        progress = 0f
        invalidate()
    }

    override fun onAutoSnappingFinished() = onAutoSnappingCanceled()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress <= 0f) return
        // The countdown runs clockwise along the finder's border from its top left corner.
        val border = Path().apply {
            addRect(
                overlayLeftPadding.toFloat(), overlayTopPadding.toFloat(),
                (width - overlayRightPadding).toFloat(), (height - overlayBottomPadding).toFloat(),
                Path.Direction.CW
            )
        }
        val measure = PathMeasure(border, false)
        val done = Path()
        measure.getSegment(0f, measure.length * progress, done, true)
        canvas.drawPath(done, progressPaint)
    }
}
