package io.gallero.sdk.ui

import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * Animation property for a coordinate of [PolygonView.unitSquare].
 *
 * @param coordinateIndex Index of the coordinate.
 */
class CoordinateProperty(private val coordinateIndex: Int) :
    FloatPropertyCompat<PolygonView>("coordinate$coordinateIndex") {

    /**
     * Reads and writes the array slot directly; this property never invalidates the view.
     */
    override fun getValue(view: PolygonView): Float = view.unitSquare[coordinateIndex]

    override fun setValue(view: PolygonView, value: Float) {
        view.unitSquare[coordinateIndex] = value
    }
}
