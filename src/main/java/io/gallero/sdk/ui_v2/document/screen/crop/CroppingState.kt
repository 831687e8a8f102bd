package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.util.PolygonHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the cropping screen currently shows: the crop polygon (normalized 0..1 coordinates), where
 * it came from, the detection status that goes with it, the magnetic lines the polygon's edges snap
 * to, and the clockwise rotation in degrees (0, 90, 180 or 270). The view model changes it from
 * detection, rotate and reset; the polygon view changes it when the user lets go of a corner.
 */
class CroppingState(initialPolygon: List<PointF> = PolygonHelper.fullPolygon) {

    /** Where the current polygon came from. */
    enum class PolygonType {
        /** Detected on the image, or the full image (initially, after reset, or when nothing was found). */
        DETECTION,

        /** Moved by the user. */
        USER,
    }

    private val _polygon = MutableStateFlow(initialPolygon)
    val polygon: StateFlow<List<PointF>> = _polygon

    private val _polygonType = MutableStateFlow(PolygonType.DETECTION)
    val polygonType: StateFlow<PolygonType> = _polygonType

    private val _documentDetectionStatus = MutableStateFlow<DocumentDetectionStatus?>(null)
    val documentDetectionStatus: StateFlow<DocumentDetectionStatus?> = _documentDetectionStatus

    private val _rotation = MutableStateFlow(0)
    val rotation: StateFlow<Int> = _rotation

    val horizontalLines = MutableStateFlow<List<LineSegmentFloat>>(emptyList())
    val verticalLines = MutableStateFlow<List<LineSegmentFloat>>(emptyList())

    /**
     * Takes a new polygon. Without [polygonType] it is the user's edit, which keeps the last
     * detection status.
     */
    fun onPolygonChanged(
        polygon: List<PointF>,
        status: DocumentDetectionStatus? = _documentDetectionStatus.value,
        polygonType: PolygonType = PolygonType.USER,
    ) {
        _documentDetectionStatus.value = status
        _polygonType.value = polygonType
        _polygon.value = polygon
    }

    /** Turns the image a quarter clockwise. */
    fun rotateCW() {
        _rotation.value = (_rotation.value + 90) % 360
    }

    /** Puts the polygon back to the full image, as when nothing is detected. */
    fun reset() {
        onPolygonChanged(PolygonHelper.fullPolygon, null, PolygonType.DETECTION)
    }
}
