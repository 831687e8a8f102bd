/*
 * Emits the given failure result on _closeAction, suspending until the emit completes.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.common.Result

internal suspend fun FindAndPickUseCaseViewModel.handleFailure(failure: Result.Failure) {
    _closeAction.emit(failure)
}
