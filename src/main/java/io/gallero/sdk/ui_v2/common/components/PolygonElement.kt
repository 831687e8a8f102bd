package io.gallero.sdk.ui_v2.common.components

import android.graphics.PointF
import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * Something drawn from a flat array of view coordinates (x, y pairs) that springs can move one
 * float at a time, e.g. a detected document's polygon or a tracked barcode's outline.
 */
interface AnimatedPolygonPoints {
    /** The coordinates drawn now, as x, y pairs in view pixels. */
    val points: FloatArray
}

/**
 * The float at [index] of an element's [AnimatedPolygonPoints.points], as a property a
 * SpringAnimation can drive: one spring per coordinate moves each corner smoothly to its new place.
 */
class PolyPointWrapper<T : AnimatedPolygonPoints>(
    private val index: Int
) : FloatPropertyCompat<T>("polyPoint$index") {

    override fun getValue(element: T): Float = element.points[index]

    override fun setValue(element: T, value: Float) {
        element.points[index] = value
    }
}

/**
 * The state of an overlay that draws several polygons (e.g. the word boxes of a text line) in one
 * style: the polygons relative to the preview (0..1), the arrays of view coordinates built from
 * them (one x, y array per polygon) and whether anything is drawn. [S] is the overlay's own style
 * type, so each screen keeps its style's fields.
 */
class PolygonElement<S>(
    /** The style the polygons are drawn with; an overlay may replace it per batch. */
    var polygonStyle: S
) {
    /** The polygons to draw, corners relative to the preview (0..1). */
    var polygons: MutableList<List<PointF>> = mutableListOf()

    /** One array of view coordinates (x, y pairs) per polygon; null before the first batch. */
    var points: List<FloatArray>? = null

    /** False until the first batch has been turned into [points]. */
    var shouldDrawPolygon: Boolean = false
}
