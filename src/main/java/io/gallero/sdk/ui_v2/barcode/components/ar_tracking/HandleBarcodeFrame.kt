/*
 * Copies the geometry of one scanner event's frame into shared Ref holders, then rebuilds the
 * tracked barcode elements from those holders on the default dispatcher. The Refs hold state that
 * carries over from one event to the next.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.ui.geometry.Rect
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleBarcodeFrame(
    event: Pair<BarcodeScannerResult?, FrameHandler.Frame?>?,
    frameWidthRef: Ref.IntRef,
    frameHeightRef: Ref.IntRef,
    previousOrientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<Rect>,
    cameraModule: Ref.ObjectRef<CameraModule?>,
    mirrored: Ref.BooleanRef,
    mapBarcodeValues: GenericMap,
    barcodeElementsRef: Ref.ObjectRef<List<BarcodeElement<Any?>>>,
    defaultPolygonStyle: BarcodePolygonStyle,
    shouldHighlight: (BarcodeItem) -> Boolean,
    getData: suspend (BarcodeItem) -> Any?,
    getPolygonStyle: (BarcodeItem, BarcodePolygonStyle?) -> BarcodePolygonStyle,
    polygonHelper: PolygonViewHelper

) {
    // The whole event or either half of the pair may be null, and a null barcode list is passed on
    // and treated as empty downstream.
    val barcodes = event?.first?.barcodes
    val frame = event?.second

    // When the event has no frame, the Refs keep the previous frame's values, so barcodes are
    // mapped with the last known geometry.
    frame?.let {
        frameWidthRef.element = it.width
        frameHeightRef.element = it.height
        previousOrientation.element = it.frameOrientation
        // A missing finder rect maps to zero coordinates
        finderRect.element = Rect(
            it.finderRect?.left?.toFloat() ?: 0f,
            it.finderRect?.top?.toFloat() ?: 0f,
            it.finderRect?.right?.toFloat() ?: 0f,
            it.finderRect?.bottom?.toFloat() ?: 0f
        )
        cameraModule.element = it.cameraModule
        mirrored.element = it.analyzerFrameMirrored
    }


    // updateBarcodeElements starts child coroutines in this scope, so withContext returns only
    // after all of them finish, including the animation cancel on the main thread.
    withContext(Dispatchers.Default) {
        updateBarcodeElements(
            this,
            frameWidthRef,
            frameHeightRef,
            barcodes,
            mapBarcodeValues,
            barcodeElementsRef,
            defaultPolygonStyle,
            previousOrientation,
            finderRect,
            cameraModule,
            mirrored,
            shouldHighlight,
            getData,
            getPolygonStyle,
            polygonHelper
        )
    }
}
