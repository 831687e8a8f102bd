/*
 * Re-emits the given barcode action unchanged through barcodeActions, suspending until the emit
 * returns.
 */
package io.gallero.sdk.ui_v2.barcode.common

private suspend fun FindAndPickUseCaseViewModel.handleBarcodeResultEvent(action: BarcodeAction) {
    barcodeActions.emit(action)
}
