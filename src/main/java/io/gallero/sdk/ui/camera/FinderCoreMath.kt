/*
 * Computes the insets that place a finder rectangle inside the camera preview view.
 * setCameraParameters stores the camera frame size and preview mode. calculateInsets, called
 * directly or through recalculate with the last measured size, finds the visible preview area,
 * subtracts finder and safe-area padding, sizes the finder to a fixed size or an aspect ratio, and
 * centres it. The result is stored in the overlay padding fields and passed to
 * onRecalculateDelegate. Subclasses reuse the preview-size, padding and target-size helpers.
 */
package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.camera.IFinderCoreMath
import io.gallero.sdk.geometry.AspectRatio
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Finder on PreviewView layout insets calculator.
 * CoreMath class calculates insets that will contain view of finder.
 */
open class FinderCoreMath : IFinderCoreMath {
    override var overlayRightPadding = 0
    override var measuredWidth = 0
    override var overlayLeftPadding = 0
    override var measuredHeight = 0
    var initialPreviewWidth = 0
    var initialPreviewHeight = 0
    override var overlayBottomPadding = 0
    override var overlayTopPadding = 0

    /**
     * Only the first entry is used for sizing, and a fixed finder size is honoured only while this
     * is null or empty.
     */
    var requiredAspectRatiosInternal: List<AspectRatio>? = null
    /**
     * The default delegate does nothing, so results are only stored in the padding fields until a
     * listener is set.
     */
    var onRecalculateDelegate: FinderMathRecalculateDelegate =
        object : FinderMathRecalculateDelegate {
            override fun onRecalculate(insets: Insets) {
            }
        }
    /**
     * Any non-positive value means no fixed size; width and height must both be positive for the
     * fixed size to apply.
     */
    var fixedFinderWidthInPx: Int = -1
    var fixedFinderHeightInPx: Int = -1
    var initialPreviewMode = CameraPreviewMode.FILL_IN
    /**
     * A non-positive value means the target height is not capped; targetMaxWidth works the same
     * way for width.
     */
    public open var targetMaxHeight: Int = -1
    public open var targetMaxWidth: Int = -1

    /**
     * Finder insets are always added around the finder in full, while safe-area insets only count
     * where they exceed the band offset on that side.
     */
    var finderInsets: Insets = Insets.of(0, 0, 0, 0)
    var safeAreaInsets: Insets = Insets.of(0, 0, 0, 0)

    override fun setCameraParameters(
        previewWidth: Int,
        previewHeight: Int,
        cameraPreviewMode: CameraPreviewMode,
    ) {
        initialPreviewWidth = previewWidth
        initialPreviewHeight = previewHeight
        initialPreviewMode = cameraPreviewMode
        // recalculate works on the stored measured size, which stays 0x0 until calculateInsets has
        // run once.
        recalculate()
    }

    open fun calculateInsets(measuredWidth: Int, measuredHeight: Int): Insets {
        // Stored so that recalculate can repeat the computation after camera parameters change.
        this.measuredWidth = measuredWidth
        this.measuredHeight = measuredHeight

        val (previewWidth, previewHeight) = calculatePreviewFrameSize(measuredWidth, measuredHeight)
        val vertivalOffset = (measuredHeight - previewHeight) / 2
        val horizontalOffset = (measuredWidth - previewWidth) / 2

        val (paddingHorizontal, paddingVertical) = calculateTotalPaddings(horizontalOffset, vertivalOffset)
        val availableSpaceW = previewWidth - paddingHorizontal
        val availableSpaceH = previewHeight - paddingVertical

        val requiredAspectRatios = this.requiredAspectRatiosInternal
        val requiredW: Int
        val requiredH: Int

        val left: Int
        val top: Int
        val right: Int
        val bottom: Int

        // The fixed size applies only when no aspect ratio is requested; requested ratios override
        // it.
        if (fixedFinderWidthInPx > 0
            && fixedFinderHeightInPx > 0
            && (requiredAspectRatios == null || requiredAspectRatios.isEmpty())
        ) {
            requiredW = fixedFinderWidthInPx
            requiredH = fixedFinderHeightInPx
            // E.g. free width 1000, fixed width 600, finder inset 20, safe area 0 and offset 0
            // give left = 20 + 200 + 0 = 220.
            left = finderInsets.left + (availableSpaceW - requiredW) / 2 + max(
                safeAreaInsets.left,
                horizontalOffset
            )
            right = finderInsets.right + (availableSpaceW - requiredW) / 2 + max(
                safeAreaInsets.right,
                horizontalOffset
            )
            top = finderInsets.top + (availableSpaceH - requiredH) / 2 + max(
                safeAreaInsets.top,
                vertivalOffset
            )
            bottom = finderInsets.bottom + (availableSpaceH - requiredH) / 2 + max(
                safeAreaInsets.bottom,
                vertivalOffset
            )
        } else {
            // Only the first requested ratio is used; without any, the finder takes the free
            // area's own ratio, or 1.0 when the free height is zero.
            val requiredAspectRatio = if (!requiredAspectRatios.isNullOrEmpty()) {
                val ratio = requiredAspectRatios[0]
                ratio.width / ratio.height
            } else {
                if (availableSpaceH != 0) availableSpaceW.toDouble() / availableSpaceH else 1.0
            }

            val (resultWidth, resultHeight) = calculateTargetSize(
                targetAspectRatio = requiredAspectRatio,
                finderHeight = availableSpaceH,
                finderWidth = availableSpaceW,
            )
            requiredW = resultWidth
            requiredH = resultHeight
            left = finderInsets.left + (availableSpaceW - requiredW) / 2 + max(
                safeAreaInsets.left,
                horizontalOffset
            )
            right = finderInsets.right + (availableSpaceW - requiredW) / 2 + max(
                safeAreaInsets.right,
                horizontalOffset
            )
            top = finderInsets.top + (availableSpaceH - requiredH) / 2 + max(
                safeAreaInsets.top,
                vertivalOffset
            )
            bottom = finderInsets.bottom + (availableSpaceH - requiredH) / 2 + max(
                safeAreaInsets.bottom,
                vertivalOffset
            )
        }

        val result = Insets.of(left, top, right, bottom)

        // The delegate is notified before the overlay padding fields are updated, so during the
        // callback those fields still hold the previous values.
        onRecalculateDelegate.onRecalculate(result)
        this.overlayLeftPadding = left
        this.overlayTopPadding = top
        this.overlayRightPadding = right
        this.overlayBottomPadding = bottom

        return result
    }

    /**
     * In FIT_IN mode the camera frame ratio is fitted inside the view; e.g. a 1080x2000 view
     * (0.54) with a 0.75 camera frame keeps width 1080 and gets height 1440. Any other mode uses
     * the full view. A zero camera size falls back to the view's own ratio, which also yields the
     * full view.
     */
    fun calculatePreviewFrameSize(
        measuredWidth: Int,
        measuredHeight: Int,
    ): Pair<Int, Int> {
        val previewHeight: Int
        val previewWidth: Int
        if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
            val cameraAspectRatio =
                if (initialPreviewWidth != 0 && initialPreviewHeight != 0) initialPreviewWidth.toDouble() / initialPreviewHeight else measuredWidth.toDouble() / measuredHeight
            val currentAspectRatio = measuredWidth.toDouble() / measuredHeight
            previewWidth =
                if (currentAspectRatio < cameraAspectRatio) measuredWidth else (measuredHeight * cameraAspectRatio).toInt()
            previewHeight =
                if (currentAspectRatio < cameraAspectRatio) (measuredWidth / cameraAspectRatio).toInt() else measuredHeight
        } else {
            previewWidth = measuredWidth
            previewHeight = measuredHeight
        }

        return Pair(previewWidth, previewHeight)
    }

    /**
     * Returns the largest size with the target ratio that fits the finder area and the optional
     * caps. E.g. ratio 0.75 in 1000x1200 gives 900x1200, and in 600x1200 the width overflows,
     * giving 600x800.
     */
    fun calculateTargetSize(
        targetAspectRatio: Double,
        finderHeight: Int,
        finderWidth: Int,
    ): Pair<Int, Int> {
        return if (targetAspectRatio < 1) {
            val maxH = if (targetMaxHeight > 0) targetMaxHeight else null
            val roundedHeight = min(finderHeight, maxH ?: finderHeight)
            var roundedWidth = (roundedHeight * targetAspectRatio).roundToInt()
            val heightInt = if (roundedWidth > finderWidth) {
                roundedWidth = finderWidth
                (roundedWidth / targetAspectRatio).roundToInt()
            } else {
                roundedHeight
            }
            // In the portrait branch the width cap is applied last, and the height is recomputed
            // from it only when the cap actually shrank the width.
            val correctedWidth = if (roundedWidth > targetMaxWidth && targetMaxWidth > 0) {
                targetMaxWidth
            } else {
                roundedWidth
            }
            val correctedHeight = if (correctedWidth < roundedWidth) {
                (correctedWidth / targetAspectRatio).roundToInt()
            } else {
                heightInt
            }
            Pair(correctedWidth, correctedHeight)
        } else {
            val maxW = if (targetMaxWidth > 0) targetMaxWidth else null
            val roundedWidth = min(finderWidth, maxW ?: finderWidth)
            var roundedHeight = (roundedWidth / targetAspectRatio).roundToInt()
            // The landscape branch mirrors the portrait one: the width comes first under
            // targetMaxWidth, the height is clamped to finderHeight with the width shrunk to
            // match, and the height cap is applied last.
            val widthInt = if (roundedHeight > finderHeight) {
                roundedHeight = finderHeight
                (roundedHeight * targetAspectRatio).roundToInt()
            } else {
                roundedWidth
            }
            val correctedHeight = if (roundedHeight > targetMaxHeight && targetMaxHeight > 0) {
                targetMaxHeight
            } else {
                roundedHeight
            }
            val correctedWidth = if (correctedHeight < roundedHeight) {
                (correctedHeight * targetAspectRatio).roundToInt()
            } else {
                widthInt
            }
            Pair(correctedWidth, correctedHeight)
        }
    }

    /**
     * Finder insets count in full, but a safe-area inset counts only beyond the band offset on its
     * side; e.g. a safe top of 80 adds 0 with an offset of 100 and 50 with an offset of 30.
     */
    fun calculateTotalPaddings(previewWidthOffset: Int, previewHeightOffset: Int): Pair<Int, Int> {
        val paddingHorizontal =
            finderInsets.left + finderInsets.right + max(safeAreaInsets.left - previewWidthOffset, 0) + max(
                safeAreaInsets.right - previewWidthOffset,
                0
            )
        val paddingVertical =
            finderInsets.top + finderInsets.bottom + max(safeAreaInsets.top - previewHeightOffset, 0) + max(
                safeAreaInsets.bottom - previewHeightOffset,
                0
            )

        return Pair(paddingHorizontal, paddingVertical)
    }

    /**
     * A plain sum of finder and safe-area insets, without the band-offset adjustment that the
     * calculations apply.
     */
    val sumInsets: Insets
        get() {
            return Insets.of(
                finderInsets.left + safeAreaInsets.left,
                finderInsets.top + safeAreaInsets.top,
                finderInsets.right + safeAreaInsets.right,
                finderInsets.bottom + safeAreaInsets.bottom
            )
        }

    /**
     * Repeats calculateInsets with the last stored measured size, which updates the padding fields
     * and notifies the delegate again.
     */
    override fun recalculate() {
        calculateInsets(measuredWidth, measuredHeight)
    }
}
