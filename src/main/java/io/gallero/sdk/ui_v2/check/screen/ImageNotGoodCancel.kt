/*
 * Emits an OperationCanceledError to closeAction, reporting a user cancel.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result

internal suspend fun BaseCheckScannerViewModel.emitImageNotGoodCancel() {
    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
}
