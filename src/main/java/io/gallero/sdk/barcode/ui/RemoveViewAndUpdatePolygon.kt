/*
 * Removes an element's view from the polygons view, then redraws that element's polygon at the
 * view's position in the pool.
 */
package io.gallero.sdk.barcode.ui

internal class RemoveViewAndUpdatePolygon(
    private val view: BarcodePolygonsView,
    private val element: BarcodePolygonsView.BarcodeElement
) {
    suspend operator fun invoke() {
        view.removeView(element.view)
        view.updatePolygon(element, view.viewsPool.indexOf(element.view))
    }
}
