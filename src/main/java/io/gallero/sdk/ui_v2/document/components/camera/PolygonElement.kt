package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.PointF
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.ui_v2.common.components.AnimatedPolygonPoints

/**
 * The state of the document polygon drawn by the camera overlay: the detected corners, the view
 * coordinates drawn now ([points]) and those the springs move them to ([animationPoints]), and the
 * styles for a usable and an unusable detection.
 */
internal class PolygonElement(style: PolygonStyle) : AnimatedPolygonPoints {
    /** The detected corners, relative to the preview (0..1), sorted clockwise. */
    var polygon: List<PointF> = emptyList()

    /** The four corners drawn now, as x, y pairs in view pixels; the springs move them. */
    override val points: FloatArray = FloatArray(POINTS_SIZE)

    /** Where the springs move [points] to: the latest detection in view pixels. */
    val animationPoints: FloatArray = FloatArray(POINTS_SIZE)

    /** One spring per float of [points], made once by the overlay. */
    var animators: List<SpringAnimation> = emptyList()

    /** False while no usable four-corner polygon is detected. */
    var shouldDrawPolygon: Boolean = false

    /** True when the detection's status is good enough to snap, so [okStyle] is used. */
    var shouldHighlight: Boolean = false

    var okStyle: PolygonStyle = style
    var notOkStyle: PolygonStyle = style

    /** Puts every corner back to the origin, so the next polygon is drawn at its place at once. */
    fun resetPoints() {
        points.fill(0f)
        animationPoints.fill(0f)
    }

    private companion object {
        /** Four corners, two floats each. */
        const val POINTS_SIZE = 8
    }
}
