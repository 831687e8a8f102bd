/*
 * Holds one barcode's drawing state: the detected item, its polygon style, a reusable Path, four
 * corner points stored as x,y pairs, four paints, a visibility flag and an optional View.
 */
package io.gallero.sdk.barcode.ui

import android.graphics.Paint
import android.graphics.Path
import android.view.View
import io.gallero.sdk.barcode.BarcodeItem

internal class BarcodeElementState(
    val barcodeItem: BarcodeItem,
    var polygonStyle: BarcodePolygonsStaticView.BarcodePolygonStyle,
) {
    val path = Path()
    // Corners of the unit square
    val points = floatArrayOf(
        0f, 0f,
        1f, 0f,
        1f, 1f,
        0f, 1f
    )
    val fillPaint = Paint()
    val strokePaint = Paint()
    val backgroundPaint = Paint()
    val cornerPaint = Paint()
    /**
     * Starts false, and nothing in this class changes it.
     */
    var visible: Boolean = false
    var view: View? = null
}
