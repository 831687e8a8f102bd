package io.gallero.sdk.barcode.entity

import kotlin.math.sqrt

/**
 * A point in an image's pixel coordinates, such as the centre of a barcode's quad.
 */
data class ResultPoint(val x: Float, val y: Float) {

    companion object {
        /**
         * The straight-line (Euclidean) distance between two points.
         */
        @JvmStatic
        fun distance(first: ResultPoint, second: ResultPoint): Float {
            val dx = first.x - second.x
            val dy = first.y - second.y
            return sqrt(dx * dx + dy * dy)
        }
    }
}
