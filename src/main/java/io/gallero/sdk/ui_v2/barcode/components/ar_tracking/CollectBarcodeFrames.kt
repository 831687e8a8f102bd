/*
 * Subscribes to a stream of scanner results paired with camera frames and passes each event to
 * handleBarcodeFrame. Every call gets the same Ref holders and callbacks, so frame geometry and
 * the element list carry over from one event to the next.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The Job from launchIn is not returned, so collection stops only when the receiver scope is
 * cancelled, because a SharedFlow never completes on its own.
 */
internal fun CoroutineScope.collectBarcodeFrames(
    barcodesFlow: SharedFlow<Pair<BarcodeScannerResult?, FrameHandler.Frame?>>,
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
    // onEach suspends until handleBarcodeFrame returns, so events are handled one at a time in
    // arrival order.
    barcodesFlow.onEach { event ->
        handleBarcodeFrame(
            event,
            frameWidthRef,
            frameHeightRef,
            previousOrientation,
            finderRect,
            cameraModule,
            mirrored,
            mapBarcodeValues,
            barcodeElementsRef,
            defaultPolygonStyle,
            shouldHighlight,
            getData,
            getPolygonStyle,
            polygonHelper
        )
    }.launchIn(this)
}
