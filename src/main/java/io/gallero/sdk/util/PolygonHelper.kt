package io.gallero.sdk.util

import android.graphics.PointF
import kotlin.math.sqrt

private fun arePointsEqual(p1: PointF, p2: PointF) = p1.x == p2.x && p1.y == p2.y

fun List<Double>.coordinatesToPoints(): List<PointF> {
  val points = mutableListOf<PointF>()
  // Reads flat x, y pairs. An odd-length list throws when it reads past the last index.
  for (i in 0..lastIndex step 2) {
    points.add(PointF(this[i].toFloat(), this[i + 1].toFloat()))
  }
  return points
}

fun List<PointF>.pointsToCoordinates(): List<Double> {
  val coordinates = mutableListOf<Double>()
  for (point in this) {
    coordinates.add(point.x.toDouble())
    coordinates.add(point.y.toDouble())
  }
  return coordinates
}



fun List<PointF>.isDefault(): Boolean {
  // Uses exact float comparison and accepts the full polygon in either winding order.
  val isFullPolygon = size == 4
      && arePointsEqual(this[0], PolygonHelper.fullPolygon[0])
      && arePointsEqual(this[1], PolygonHelper.fullPolygon[1])
      && arePointsEqual(this[2], PolygonHelper.fullPolygon[2])
      && arePointsEqual(this[3], PolygonHelper.fullPolygon[3])
  val isFullPolygonCCW = size == 4
      && arePointsEqual(this[0], PolygonHelper.fullPolygonСCW[0])
      && arePointsEqual(this[1], PolygonHelper.fullPolygonСCW[1])
      && arePointsEqual(this[2], PolygonHelper.fullPolygonСCW[2])
      && arePointsEqual(this[3], PolygonHelper.fullPolygonСCW[3])
  return isFullPolygon || isFullPolygonCCW
}

fun List<PointF>.isSimilarWithThreshold(
  polygon: List<PointF>,
  epsilon: Float = 0.005f
): Boolean {
  // Points are matched by index, so the same polygon starting at another corner fails. Two empty
  // lists count as similar.
  if (size != polygon.size) return false
  return zip(polygon).map { (point1, point2) ->
    val dx = point1.x - point2.x
    val dy = point1.y - point2.y
    // The limit is inclusive. dx 0.003 and dy 0.004 give about 0.005, right at the default bound.
    sqrt(dy * dy + dx * dx)
  }.all { it <= epsilon }
}

/**
 * Polygons in normalized image coordinates (0..1 on both axes, origin top-left).
 */
object PolygonHelper {

    /** The whole image, clockwise from the top-left corner. */
    @get:JvmName("fullPolygonClockwise")
    val fullPolygon: List<PointF>
        get() = getFullPolygon()

    /** The whole image, counter-clockwise from the top-left corner. */
    val fullPolygonСCW: List<PointF>
        get() = listOf(PointF(0f, 0f), PointF(0f, 1f), PointF(1f, 1f), PointF(1f, 0f))

    /** A new list holding the whole-image polygon, clockwise from the top-left corner. */
    @JvmStatic
    fun getFullPolygon(): MutableList<PointF> =
        mutableListOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))

    /**
     * [polygon] moved along with its image when the image is turned clockwise by [degrees]
     * (a multiple of 90; negative values turn counter-clockwise). E.g. at 90 the top-left corner
     * (0, 0) goes to the top-right (1, 0).
     */
    /**
     * The width to height ratio of the quadrilateral [polygon] (normalized, clockwise from the
     * top-left) in a [frameWidth] x [frameHeight] frame, as shown after turning the frame by
     * [frameOrientation] degrees: the mean length of the top and bottom edges over the mean length
     * of the left and right edges (swapped at 90 and 270 degrees).
     */
    @JvmStatic
    fun approximatePolygonAspectRatio(
        polygon: List<PointF>,
        frameWidth: Int,
        frameHeight: Int,
        frameOrientation: Int
    ): Float {
        val p = polygon.map { PointF(it.x * frameWidth, it.y * frameHeight) }
        fun length(a: PointF, b: PointF) = sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y))
        val horizontal = (length(p[0], p[1]) + length(p[3], p[2])) / 2f
        val vertical = (length(p[0], p[3]) + length(p[1], p[2])) / 2f
        val turned = Math.floorMod(frameOrientation, 180) == 90
        return if (turned) vertical / horizontal else horizontal / vertical
    }

    @JvmStatic
    fun rotatePolygon(polygon: List<PointF>, degrees: Int): List<PointF> {
        val turns = Math.floorMod(degrees / 90, 4)
        return polygon.map { p ->
            when (turns) {
                1 -> PointF(1f - p.y, p.x)
                2 -> PointF(1f - p.x, 1f - p.y)
                3 -> PointF(p.y, 1f - p.x)
                else -> PointF(p.x, p.y)
            }
        }
    }
}
