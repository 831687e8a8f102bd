/*
 * Computes finder insets that reshape the finder around a detected document. When detection
 * succeeded, the document polygon's measured aspect ratio selects the nearest requested ratio, and
 * the finder is sized to that ratio within the space left after the preview offset, finder insets
 * and safe area. It reuses the base class's preview-size, padding and target-size helpers and its
 * shared inset fields. It returns null whenever it has nothing to change.
 */
package io.gallero.sdk.ui.camera

import android.graphics.PointF
import androidx.core.graphics.Insets
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.util.PolygonHelper
import kotlin.math.abs
import kotlin.math.max

class AdaptiveFinderCoreMath : FinderCoreMath() {
    fun insetsFromDetectionResult(
        detectionStatus: DocumentDetectionStatus,
        frameWidth: Int,
        frameHeight: Int,
        frameOrientation: Int,
        polygon: List<PointF>,
        measuredWidth: Int,
        measuredHeight: Int,
        aspectRatios: List<AspectRatio>?,
    ): Insets? {
        // A fixed finder size set in both dimensions takes precedence, so no adaptive insets are
        // produced.
        if (fixedFinderWidthInPx > 0 && fixedFinderHeightInPx > 0) {
            return null
        }

        if (aspectRatios.isNullOrEmpty() || polygon.isEmpty()) {
            return null
        }

        // Every OK variant counts as a detection, even when angles, aspect ratio, size or
        // orientation are off; any other status yields null.
        val detected = when (detectionStatus) {
            DocumentDetectionStatus.OK,
            DocumentDetectionStatus.OK_BUT_BAD_ANGLES,
            DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO,
            DocumentDetectionStatus.OK_BUT_TOO_SMALL,
            DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH -> true
            else -> false
        }

        if (!detected) {
            return null
        }

        val (previewWidth, previewHeight) = calculatePreviewFrameSize(measuredWidth, measuredHeight)
        // The offsets are the empty bands on each side when the preview is fitted smaller than the
        // view; they are zero in any mode other than FIT_IN, where the preview fills the view.
        val vertivalOffset = (measuredHeight - previewHeight) / 2
        val horizontalOffset = (measuredWidth - previewWidth) / 2

        val (paddingHorizontal, paddingVertical) = calculateTotalPaddings(horizontalOffset, vertivalOffset)
        val availableSpaceW = previewWidth - paddingHorizontal
        val availableSpaceH = previewHeight - paddingVertical

        val defaultAspectRatio = availableSpaceW.toDouble() / availableSpaceH

        // Find the closest matching aspect ratio by comparing measures
        val measuredAspectRatio = PolygonHelper
            .approximatePolygonAspectRatio(
                polygon,
                frameWidth,
                frameHeight,
                frameOrientation,
            )

        // Picks the requested ratio whose width/height is nearest the polygon's ratio; e.g. a
        // measured 0.7 against 0.75 and 1.41 picks 0.75. On a tie the earlier entry wins.
        val closestRequestedAspectRatio = aspectRatios.minByOrNull {
            abs(measuredAspectRatio.toDouble() - it.width / it.height)
        }

        val requiredAspectRatio = if (closestRequestedAspectRatio == null) {
            defaultAspectRatio
        } else {
            closestRequestedAspectRatio.width / closestRequestedAspectRatio.height
        }
        val (targetWidth, targetHeight) = calculateTargetSize(
            targetAspectRatio = requiredAspectRatio,
            finderHeight = availableSpaceH,
            finderWidth = availableSpaceW,
        )

        // Each side gets its finder inset, plus half the free space the target leaves unused, plus
        // the larger of the safe-area inset and the band offset, which centres the target in the
        // free area.
        val left =
            finderInsets.left + (availableSpaceW - targetWidth) / 2 + max(safeAreaInsets.left, horizontalOffset)
        val right = finderInsets.right + (availableSpaceW - targetWidth) / 2 + max(
            safeAreaInsets.right,
            horizontalOffset
        )
        val top =
            finderInsets.top + (availableSpaceH - targetHeight) / 2 + max(safeAreaInsets.top, vertivalOffset)
        val bottom = finderInsets.bottom + (availableSpaceH - targetHeight) / 2 + max(
            safeAreaInsets.bottom,
            vertivalOffset,
        )

        return Insets.of(left, top, right, bottom)
    }
}
