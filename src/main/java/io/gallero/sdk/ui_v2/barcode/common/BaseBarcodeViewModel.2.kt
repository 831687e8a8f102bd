package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Point
import android.graphics.Rect

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Returns null for an empty list. Picks the item whose quad center is nearest the frame center; on
 * a tie the earlier item wins.
 */
internal fun List<BarcodeItem>.getFocusedBarcode(frame: FrameHandler.Frame): BarcodeItem? {
    return this
        .minByOrNull { averagePointDistanceToFrameCenter(it, frame) }
}


/**
 * Plain average of the corners, e.g. (0,0),(4,0),(4,2),(0,2) gives (2,1).
 */
private fun List<Point>.getCenterOfPoints(): ResultPoint {
    var sumX = 0f
    var sumY = 0f

    this.forEach {
        sumX += it.x.toFloat()
        sumY += it.y.toFloat()
    }

    // An empty list divides by zero, so both averages become NaN.
    val averageX = sumX / this.size
    val averageY = sumY / this.size

    return ResultPoint(averageX, averageY)
}

internal fun averagePointDistanceToFrameCenter(item: BarcodeItem, frame: FrameHandler.Frame): Float {
    val centerOfQuad = item.quad.getCenterOfPoints()

    val frameRect: Rect? = frame.finderRect

    // The finder rect's size is used when set, otherwise the whole frame's size. E.g. a 1280x720
    // frame gives center (640,360), and a quad centered at (700,360) scores 60.
    val frameCenter = if (frameRect != null) {
        val centerX = frameRect.width() / 2.0f
        val centerY = frameRect.height() / 2.0f
        ResultPoint(centerX, centerY)
    } else {
        val centerX = frame.width / 2.0f
        val centerY = frame.height / 2.0f
        ResultPoint(centerX, centerY)
    }

    return ResultPoint.distance(centerOfQuad, frameCenter)
}

/**
 * Each callback must fire at most once, because a second resume on the same continuation throws.
 */
suspend fun loadData(delegate: BarcodeItemMapper, item: BarcodeScannerUiItem): BarcodeMappedData =
    suspendCancellableCoroutine { cont ->
        delegate.mapBarcodeItem(
            item.barcode,
            BarcodeMappingResultCallback {
                cont.resume(it)
            },
            BarcodeMappingErrorCallback {
                // The mapper's own error details are not carried into this exception.
                cont.resumeWithException(IllegalStateException("Mapping failed"))
            }
        )

    }
