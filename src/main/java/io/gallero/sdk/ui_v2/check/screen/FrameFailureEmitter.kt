/*
 * Passes a frame failure unchanged to closeAction as the close result.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result

internal suspend fun BaseCheckScannerViewModel.emitFrameFailure(failure: Result.Failure) {
    closeAction.emit(failure)
}
