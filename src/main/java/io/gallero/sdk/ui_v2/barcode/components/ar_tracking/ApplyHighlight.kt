/*
 * Sets whether an element is highlighted from a predicate on its barcode item.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

internal fun BarcodeElement<*>.applyHighlight(
    highlightPredicate: (BarcodeItem) -> Boolean,
) {
    // The flag is recomputed and overwritten on each call.
    this.shouldHighlight = highlightPredicate(this.barcodeItem)
}
