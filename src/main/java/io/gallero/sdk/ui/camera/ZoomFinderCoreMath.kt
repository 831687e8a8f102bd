/*
 * Computes overlay insets that centre a zoomable finder rectangle inside the preview frame.
 * calculateInsets gets the frame size from the base class, scales the finder height by zoomLevel,
 * shapes it with the first required aspect ratio, and caps it to the room left after the summed
 * insets. The result goes to onRecalculateDelegate and is then stored in the overlay padding
 * fields.
 */
package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import kotlin.math.roundToInt

class ZoomFinderCoreMath : FinderCoreMath() {

    /**
     * Multiplier applied to the finder height before the width cap; ZoomFinderOverlayView clamps
     * it to 1..100 before setting it.
     */
    var zoomLevel: Float = 1f


    companion object {
        @Deprecated("")
        const val DEFAULT_HEIGHT = 100
        @Deprecated("")
        const val DEFAULT_ASPECT_RATIO: Double = 6.0
    }

    override fun calculateInsets(measuredWidth: Int, measuredHeight: Int): Insets {
        this.measuredWidth = measuredWidth
        this.measuredHeight = measuredHeight

        val (frameWidth, frameHeight) = calculatePreviewFrameSize(measuredWidth, measuredHeight)

        // Space on each side between the measured view and the preview frame
        val excessHeightPx = (measuredHeight - frameHeight) / 2
        val excessWidthPx = (measuredWidth - frameWidth) / 2

        // Room left inside the frame after the summed insets; the finder is capped to this width
        // and centred in this space.
        val iExcessWidthPx = frameWidth - (sumInsets.left + sumInsets.right)
        val iExcessHeightPx = frameHeight - (sumInsets.top + sumInsets.bottom)

        val finderHeightPx = fixedFinderHeightInPx.takeIf { it > 0 } ?: DEFAULT_HEIGHT
        val previewHeightPx = frameHeight.takeIf { it > 0 } ?: DEFAULT_HEIGHT

        val calcFinderHeightPx = minOf(finderHeightPx, previewHeightPx)

        // Whole-number ratio: a fixed width of 600 over a height of 100 gives 6, which matches the
        // default 6.0, so the zoom layout is skipped.
        val whRatio = fixedFinderWidthInPx / calcFinderHeightPx

        val aspectRatioIm = requiredAspectRatiosInternal?.getOrNull(0)
            ?.let { it.width / it.height } ?: DEFAULT_ASPECT_RATIO

        var leftPx = 0
        var topPx = 0
        var rightPx = 0
        var bottomPx = 0

        // Insets stay zero when the fixed finder size already matches the aspect ratio
        if (whRatio != aspectRatioIm.toInt()) {
            var heightPx = (calcFinderHeightPx * zoomLevel).toInt()
            var widthPx = (heightPx * aspectRatioIm).toInt()
            // Example: height 100 at zoom 2 gives a 200 by 1200 finder at ratio 6; with only 1000
            // px free it becomes 1000 wide and 167 high.
            if (iExcessWidthPx < widthPx) {
                // Zoomed finder does not fit: use the whole available width
                heightPx = (iExcessWidthPx / aspectRatioIm).roundToInt()
                widthPx = iExcessWidthPx
            }

            val verticalGapPx = (iExcessHeightPx - heightPx) / 2
            // Each side takes the larger of the safe area and the frame's outer margin, then adds
            // the finder inset and half the leftover space, which centres the finder.
            topPx = maxOf(safeAreaInsets.top, excessHeightPx) + (finderInsets.top + verticalGapPx)
            bottomPx = maxOf(safeAreaInsets.bottom, excessHeightPx) + (finderInsets.bottom + verticalGapPx)

            val horizontalGapPx = (iExcessWidthPx - widthPx) / 2
            leftPx = finderInsets.left + horizontalGapPx + maxOf(safeAreaInsets.left, excessWidthPx)
            rightPx = maxOf(safeAreaInsets.right, excessWidthPx) + (finderInsets.right + horizontalGapPx)
        }

        val resultPaddings = Insets.of(leftPx, topPx, rightPx, bottomPx)

        // The delegate runs before the padding fields below hold the new values.
        onRecalculateDelegate.onRecalculate(resultPaddings)

        overlayLeftPadding = resultPaddings.left
        overlayTopPadding = resultPaddings.top
        overlayRightPadding = resultPaddings.right
        overlayBottomPadding = resultPaddings.bottom

        return resultPaddings

    }
}
