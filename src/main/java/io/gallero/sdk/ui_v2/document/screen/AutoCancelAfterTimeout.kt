/*
 * Waits the given number of milliseconds, then emits a timeout failure on the host's close action.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import kotlinx.coroutines.delay

internal suspend fun DocumentScannerHostViewModel.autoCancelAfterTimeout(autoCancelTimeout: Int) {
    // If the calling coroutine is cancelled during this wait, no result is emitted.
    delay(timeMillis = autoCancelTimeout.toLong())
    val failureResult = Result.TimeoutError("Canceled by time out")
    closeAction.emit(failureResult)
}
