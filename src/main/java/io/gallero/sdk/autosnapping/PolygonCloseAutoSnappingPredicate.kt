/*
 * Checks whether the detected polygon has stayed nearly in place since the previous frame and
 * remembers the last polygon between calls. The first non-empty polygon after a reset, or after an
 * empty one, passes.
 */
package io.gallero.sdk.autosnapping

import android.graphics.PointF
import io.gallero.sdk.camera.autosnapping.IAutoSnappingPredicate
import io.gallero.sdk.camera.autosnapping.ResettablePredicate
import kotlin.math.abs

class PolygonCloseAutoSnappingPredicate :
    IAutoSnappingPredicate<List<PointF>>, ResettablePredicate {

    private var lastPolygon: List<PointF>? = null

    override fun reset() {
        lastPolygon = null
    }

    override fun checkState(param: List<PointF>): Boolean {
        val previous = lastPolygon
        return when {
            param.isEmpty() -> {
                lastPolygon = null
                false
            }
            previous == null -> {
                lastPolygon = param
                true
            }
            else -> {
                // The new polygon is stored before the comparison, so each frame is compared with
                // the one just before it. Each coordinate of points 0 and 2 must move less than
                // 0.05, so an x going from 0.10 to 0.14 passes and one going to 0.16 fails.
                lastPolygon = param
                // Compares two opposite corners with those of the previous polygon
                abs(previous[0].x - param[0].x) < OK_DETECTIONS_THRESHOLD &&
                        abs(previous[0].y - param[0].y) < OK_DETECTIONS_THRESHOLD &&
                        abs(previous[2].x - param[2].x) < OK_DETECTIONS_THRESHOLD &&
                        abs(previous[2].y - param[2].y) < OK_DETECTIONS_THRESHOLD
            }
        }
    }

    companion object {
        private const val OK_DETECTIONS_THRESHOLD = 0.05

    }

}
