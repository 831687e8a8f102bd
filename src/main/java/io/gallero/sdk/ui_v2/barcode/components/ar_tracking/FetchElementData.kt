package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

/**
 * Fetches caller data for an element's barcode item and stores it in data.
 */
internal suspend fun BarcodeElement<Any?>.fetchElementData(
    getData: suspend (BarcodeItem) -> Any?
) {
    // This suspends until getData returns, and any value, including null, is stored.
    this.data = getData(this.barcodeItem)
}
