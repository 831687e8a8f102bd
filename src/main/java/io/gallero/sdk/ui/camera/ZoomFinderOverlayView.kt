/*
 * Overlay view that owns a ZoomFinderCoreMath, configured from XML attributes, and applies the
 * insets it computes. Each result comes back through the recalculate delegate and is posted to the
 * view's queue. When applied, it sets the paddings, pushes the zoom level to registered
 * UiZoomDelegate instances, resizes the content views and redraws. Sibling delegates are
 * registered on attach and all delegates are cleared on detach.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.graphics.Insets
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.FinderMathRecalculateDelegate

class ZoomFinderOverlayView(context: Context, attr: AttributeSet?) : FinderOverlayView(context, attr) {

    /**
     * Keeps insertion order; adding the same delegate twice keeps one entry, but each add still
     * pushes the current level.
     */
    private val uiZoomDelegates: MutableSet<UiZoomDelegate> = LinkedHashSet()

    var zoomModeEnabled: Boolean = false

    /**
     * Declared before the init block, so it is already set when init assigns it to the math
     * object.
     */
    private val recalculateDelegate = FinderMathRecalculateDelegate { calculatedInset ->
        postApplyInsets(this, calculatedInset)
    }

    private val zoomFinderMath: ZoomFinderCoreMath

    override fun getFinderMath(): ZoomFinderCoreMath {
        return zoomFinderMath
    }

    init {
        zoomFinderMath = ZoomFinderCoreMath().apply {
            onRecalculateDelegate = recalculateDelegate
            context.theme.obtainStyledAttributes(
                attr,
                R.styleable.FinderOverlayView,
                0,
                0
            ).also { array ->
                initFinderMathFromXml(array, this)
            }
        }
    }

    override fun getOnRecalculateDelegate(): FinderMathRecalculateDelegate {
        return recalculateDelegate
    }

    override fun calculateFinderViewSize() {

        getFinderMath().calculateInsets(measuredWidth, measuredHeight)

    }

    /**
     * Current Zoom level for Finder view, range is [1; 100].
     * When zoom param changes, finder view is recalculated in the next frame and
     * the new level is passed to the registered UiZoomDelegate instances.
     */
    var zoomLevel: Float
        get() = getFinderMath().zoomLevel
        set(value) {
            // For example, 0.5 becomes 1 and 150 becomes 100; the recalculation runs on a later
            // pass of the message loop, not inside the setter.
            getFinderMath().zoomLevel = value.coerceIn(1f, 100f)
            post {
                postRecalculateFinderSize(this)
            }
        }

    fun addCameraZoomDelegate(delegate: UiZoomDelegate) {
        uiZoomDelegates.add(delegate)
        delegate.setUiZoomLevel(zoomLevel)
    }

    fun removeCameraZoomDelegate(delegate: UiZoomDelegate) {
        uiZoomDelegates.remove(delegate)
    }

    /**
     * Registers each direct child of the parent that is a UiZoomDelegate; the cast throws if the
     * parent is not a ViewGroup.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as ViewGroup).let { viewGroup ->
            (0 until viewGroup.childCount).forEach { index ->
                viewGroup.getChildAt(index).let { view ->
                    if (view is UiZoomDelegate) {
                        addCameraZoomDelegate(view)
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Also drops delegates added by hand; a later attach re-registers only siblings.
        uiZoomDelegates.clear()
    }

    private companion object {
        fun postApplyInsets(
            targetView: ZoomFinderOverlayView,
            calculatedInset: Insets
        ) {
            targetView.post {
                applyCalculatedInsets(targetView, calculatedInset)
            }
        }

        /**
         * Recalculates directly; the zoomLevel setter supplies the post.
         */
        fun postRecalculateFinderSize(targetView: ZoomFinderOverlayView) {
            targetView.calculateFinderViewSize()
        }

        fun applyCalculatedInsets(
            targetView: ZoomFinderOverlayView,
            calculatedInset: Insets
        ) {
            calculatedInset.apply {
                targetView.overlayTopPadding = top
                targetView.overlayBottomPadding = bottom
                targetView.overlayLeftPadding = left
                targetView.overlayRightPadding = right
            }
            // Read at apply time, so delegates receive any zoom change made after these insets
            // were computed.
            val zoomLevel = targetView.zoomLevel
            targetView.uiZoomDelegates.forEach {
                it.setUiZoomLevel(zoomLevel)
            }

            targetView.resizeContentViews()
            targetView.initPaintAndRect()
            targetView.invalidate()
        }
    }
}
