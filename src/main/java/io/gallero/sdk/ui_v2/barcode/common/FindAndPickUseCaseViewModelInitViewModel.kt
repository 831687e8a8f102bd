/*
 * Starts a find-and-pick session by emitting a RegisterExpectedBarcode action that wraps the given
 * expected barcode.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode

internal suspend fun FindAndPickUseCaseViewModel.init(expectedBarcode: ExpectedBarcode) {
    barcodeActions.emit(BarcodeAction.RegisterExpectedBarcode(expectedBarcode))
}
