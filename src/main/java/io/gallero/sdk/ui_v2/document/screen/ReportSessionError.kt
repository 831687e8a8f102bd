/*
 * Logs a failure's message under a fixed tag, then emits that same failure on the host's close
 * action.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import io.gallero.sdk.util.log.LoggerProvider

internal suspend fun DocumentScannerHostViewModel.reportSessionError(failure: Result.Failure) {
    LoggerProvider.getLogger().e("DocScannerHostViewModel", failure.message)
    closeAction.emit(failure)
}
