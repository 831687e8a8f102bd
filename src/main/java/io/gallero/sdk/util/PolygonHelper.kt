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
