/*
 * Sets an element's polygon style from a caller-supplied function, which receives the default
 * style and the barcode item.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

internal fun BarcodeElement<*>.applyPolygonStyle(
    getPolygonStyle: (default: BarcodePolygonStyle, item: BarcodeItem) -> BarcodePolygonStyle,
    defaultPolygonStyle: BarcodePolygonStyle
) {
    // The function may return the default style unchanged.
    this.polygonStyle = getPolygonStyle(defaultPolygonStyle, this.barcodeItem)
}
