/*
 * Redraws one element's polygon using the index given at construction, such as its list position.
 */
package io.gallero.sdk.barcode.ui

internal class UpdatePolygonTask(
  private val view: BarcodePolygonsView,
  private val element: BarcodePolygonsView.BarcodeElement,
  private val index: Int
) {
  suspend operator fun invoke() {
    view.updatePolygon(element, index)
  }
}
