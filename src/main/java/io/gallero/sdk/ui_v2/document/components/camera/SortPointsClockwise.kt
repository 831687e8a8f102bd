package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.PointF
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlin.math.atan2

/**
 * Orders the corners clockwise on screen (y grows downwards), starting with the top-left one (the
 * corner with the smallest x + y), so the drawn path never crosses itself and each spring of the
 * overlay keeps the same corner from one detection to the next.
 */
internal fun PolygonViewHelper.sortPointsClockwise(polygon: List<PointF>): List<PointF> {
    if (polygon.isEmpty()) return polygon
    val centerX = polygon.sumOf { it.x.toDouble() } / polygon.size
    val centerY = polygon.sumOf { it.y.toDouble() } / polygon.size
    // With y pointing down, a growing angle turns clockwise on screen.
    val sorted = polygon.sortedBy { atan2(it.y - centerY, it.x - centerX) }
    val first = sorted.indices.minByOrNull { sorted[it].x + sorted[it].y } ?: 0
    return sorted.drop(first) + sorted.take(first)
}
