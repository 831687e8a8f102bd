/*
 * Turns a per-barcode content-type function into an index-based lookup by applying it to
 * items[index].
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

internal class BarcodeListContentType(private val contentType: (element: BarcodeFormattedData) -> Any?, private val items: List<BarcodeFormattedData>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
