/*
 * Runs a barcode element's polygon animation by handing the element and polygon helper to
 * animateToPolygon.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.util.view.PolygonViewHelper

internal fun BarcodeElement<*>.animatePolygonOnMain(
    polygonHelper: PolygonViewHelper
) {
    // applyPolygonAnimation calls this only inside a switch to the main dispatcher.
    animateToPolygon(
        this,
        polygonHelper
    )
}
