/*
 * Turns a per-barcode key function into an index-based lookup by applying it to items[index].
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

internal class BarcodeListKey(private val key: (element: BarcodeFormattedData) -> Any, private val items: List<BarcodeFormattedData>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
