/*
 * Ends the flow by emitting a user-cancel OperationCanceledError to closeAction.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result

internal suspend fun BaseCheckScannerViewModel.emitNoCheckDetectedCancel() {
    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
}
