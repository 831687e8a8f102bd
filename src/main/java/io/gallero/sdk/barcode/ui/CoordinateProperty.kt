/*
 * Exposes one slot of an element's flat points array as an animatable float property, so a dynamic
 * animation can move a single coordinate.
 */
package io.gallero.sdk.barcode.ui

import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * Must be a valid index into points, or both get and set throw.
 */
internal class CoordinateProperty(
    private val coordinateIndex: Int
) : FloatPropertyCompat<BarcodePolygonsView.BarcodeElement>("coordinate$coordinateIndex") {

    override fun getValue(barcodeElement: BarcodePolygonsView.BarcodeElement): Float {
        return barcodeElement.points[coordinateIndex]
    }

    override fun setValue(barcodeElement: BarcodePolygonsView.BarcodeElement, factor: Float) {
        barcodeElement.points[coordinateIndex] = factor
    }
}
