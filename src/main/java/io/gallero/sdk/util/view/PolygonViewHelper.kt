package io.gallero.sdk.util.view

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Converts polygons between relative coordinates (0..1 of an image) and pixels of the view that
 * draws them. [setLayout] gives the view's bounds; [setImageSize] the size the image is drawn at,
 * centred in those bounds.
 */
open class PolygonViewHelper {

    /** Where the image area starts and how large it is, in view pixels. */
    protected var left: Int = 0
    protected var top: Int = 0
    protected var width: Int = 0
    protected var height: Int = 0

    private var layoutLeft = 0
    private var layoutTop = 0
    private var layoutWidth = 0
    private var layoutHeight = 0
    private var imageWidth = -1
    private var imageHeight = -1

    /** The view's bounds; without an image size the polygon spans all of them. */
    fun setLayout(left: Int, top: Int, right: Int, bottom: Int) {
        layoutLeft = left
        layoutTop = top
        layoutWidth = right - left
        layoutHeight = bottom - top
        update()
    }

    /** The size the image is drawn at, centred in the layout. */
    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        update()
    }

    private fun update() {
        if (imageWidth < 0 || imageHeight < 0) {
            left = layoutLeft
            top = layoutTop
            width = layoutWidth
            height = layoutHeight
        } else {
            left = layoutLeft + (layoutWidth - imageWidth) / 2
            top = layoutTop + (layoutHeight - imageHeight) / 2
            width = imageWidth
            height = imageHeight
        }
    }

    /**
     * Writes the polygon's corners into [points] as x,y pairs in view pixels; [points] must hold
     * two floats per corner.
     */
    fun polygonToPoints(polygon: List<PointF>, points: FloatArray) {
        polygon.forEachIndexed { i, point ->
            points[2 * i] = point.x * width + left
            points[2 * i + 1] = point.y * height + top
        }
    }

    /** Sets [drawingPolygon]'s corners to [polygon]'s, in view pixels. */
    fun getDrawingPolygon(polygon: List<PointF>, drawingPolygon: List<PointF>) {
        polygon.forEachIndexed { i, point ->
            drawingPolygon[i].set(point.x * width + left, point.y * height + top)
        }
    }

    /** Sets [polygon]'s corners to [drawingPolygon]'s, relative to the image (0..1). */
    fun getPolygonFromDrawingPolygon(drawingPolygon: List<PointF>, polygon: List<PointF>) {
        if (width == 0 || height == 0) return
        drawingPolygon.forEachIndexed { i, point ->
            polygon[i].set((point.x - left) / width, (point.y - top) / height)
        }
    }

    /**
     * One side of an editable polygon, from [pointA] to [pointB]. [pointFarA] and [pointFarB] are
     * the corners its neighbouring sides lead to; moving the side slides its ends along those.
     */
    class Edge {
        var pointA = PointF()
        var pointB = PointF()
        var pointFarA = PointF()
        var pointFarB = PointF()

        /** The lines of the neighbouring sides and of this side, set while the side is dragged. */
        val lineA = Line()
        val lineB = Line()
        val edgeLine = Line()

        /** Whether the side lies on a line the scanner detected. */
        var isDetectedLine = false

        /** Where the drag was last seen. */
        var prevX = 0f
        var prevY = 0f

        /** The middle of the side, where its handle is drawn. */
        val handle: PointF
            get() = PointF((pointA.x + pointB.x) / 2f, (pointA.y + pointB.y) / 2f)

        /** Whether the side runs more across than up and down. */
        val isHorizontal: Boolean
            get() = abs(pointB.x - pointA.x) >= abs(pointB.y - pointA.y)

        /** The side's direction, in degrees from the x axis. */
        val angleInDegrees: Float
            get() = Math.toDegrees(atan2((pointB.y - pointA.y).toDouble(), (pointB.x - pointA.x).toDouble())).toFloat()
    }

    /** A straight line through two points, as a·x + b·y = c. */
    class Line {
        private var a = 0.0
        private var b = 0.0
        private var c = 0.0

        fun calculateLine(start: PointF, end: PointF) {
            a = (end.y - start.y).toDouble()
            b = (start.x - end.x).toDouble()
            c = a * start.x + b * start.y
        }

        /** Where the two lines cross; both coordinates are NaN for parallel lines. */
        fun getIntersectionPoint(other: Line): PointF {
            val determinant = a * other.b - other.a * b
            if (abs(determinant) < EPSILON) return PointF(Float.NaN, Float.NaN)
            return PointF(
                ((other.b * c - b * other.c) / determinant).toFloat(),
                ((a * other.c - other.a * c) / determinant).toFloat(),
            )
        }

        /** The point's distance from the line; infinite for a line through one point only. */
        fun getDistanceToPoint(point: PointF): Double {
            val norm = hypot(a, b)
            if (norm < EPSILON) return Double.POSITIVE_INFINITY
            return abs(a * point.x + b * point.y - c) / norm
        }

        private companion object {
            const val EPSILON = 1e-9
        }
    }
}
