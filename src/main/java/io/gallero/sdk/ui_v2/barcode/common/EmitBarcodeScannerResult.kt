/*
 * Pairs a scan result with its frame and emits the pair on the shared flow. The emit may suspend
 * while subscribers keep the buffer full.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import kotlinx.coroutines.flow.MutableSharedFlow

internal suspend fun emitBarcodeScannerResult(
    flow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?>,
    result: BarcodeScannerResult,
    frameHandler: FrameHandler.Frame
) {
    flow.emit(Pair(result, frameHandler))
}
