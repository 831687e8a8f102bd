/*
 * Emits null on the result flow, the value its nullable element type allows in place of a result
 * and frame.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import kotlinx.coroutines.flow.MutableSharedFlow

internal suspend fun emitEmptyBarcodeScannerResult(
    flow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?>
) {
    flow.emit(null)
}
