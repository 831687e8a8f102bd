/*
 * Maps line segments from unit coordinates onto the inherited area, scaling by width and height
 * and shifting by left and top.
 */
package io.gallero.sdk.ui

import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.util.view.PolygonViewHelper

class EditPolygonViewHelper : PolygonViewHelper() {
    fun scaleLines(lines: List<LineSegmentFloat>): MutableList<LineSegmentFloat> {
        val scaledLines = mutableListOf<LineSegmentFloat>()
        for (line in lines) {
            // Edits each passed segment in place; the returned list is new but holds the same
            // segment objects.
            line.start.x = line.start.x * width + left
            line.start.y = line.start.y * height + top
            line.end.x = line.end.x * width + left
            line.end.y = line.end.y * height + top
            scaledLines.add(line)
        }
        return scaledLines
    }
}
