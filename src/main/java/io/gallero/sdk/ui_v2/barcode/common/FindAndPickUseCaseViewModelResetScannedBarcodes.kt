/*
 * Resets scanned barcodes by emitting the same RegisterExpectedBarcode action that init sends for
 * the given expected barcode.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode

internal suspend fun FindAndPickUseCaseViewModel.resetScannedBarcodes(expectedBarcode: ExpectedBarcode) {
    barcodeActions.emit(BarcodeAction.RegisterExpectedBarcode(expectedBarcode))
}
