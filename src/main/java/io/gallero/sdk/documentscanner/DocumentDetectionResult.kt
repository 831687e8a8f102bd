package io.gallero.sdk.documentscanner

import android.graphics.Point
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.geometry.LineSegmentInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the [DocumentScanner] found in one image.
 *
 * The polygon has four corners in clockwise order starting top-left, or none when nothing was
 * detected. The pixel values refer to the analyzed image; the normalized ones are the same
 * values divided by the image width and height, so they lie between 0 and 1 and can be laid on
 * any scaled copy of the image (cropping, overlays).
 *
 * @property status how the detection went: OK, OK with a complaint, or an error.
 * @property detectionScores the scores the status was graded from.
 * @property points the document corners in pixels.
 * @property horizontalLines the top and bottom edges of the document in pixels.
 * @property verticalLines the left and right edges of the document in pixels.
 * @property pointsNormalized [points] divided by the image size.
 * @property horizontalLinesNormalized [horizontalLines] divided by the image size.
 * @property verticalLinesNormalized [verticalLines] divided by the image size.
 */
data class DocumentDetectionResult(
    val status: DocumentDetectionStatus,
    val detectionScores: DocumentDetectionScores,
    val points: List<Point>,
    val horizontalLines: List<LineSegmentInt>,
    val verticalLines: List<LineSegmentInt>,
    val pointsNormalized: List<PointF>,
    val horizontalLinesNormalized: List<LineSegmentFloat>,
    val verticalLinesNormalized: List<LineSegmentFloat>,
) : Parcelable {

    /**
     * Every key must be present (getValue throws otherwise). Points are maps with numeric x and y.
     */
    constructor(source: Map<String, Any?>) : this(
        status = DocumentDetectionStatus.fromJson(source.getValue("status") as String),
        detectionScores = DocumentDetectionScores(source.getValue("detectionScores") as Map<String, Any?>),
        points = (source.getValue("points") as List<*>).map {
            val point = it as Map<*, *>
            Point((point["x"] as Number).toInt(), (point["y"] as Number).toInt())
        },
        horizontalLines = (source.getValue("horizontalLines") as List<*>).map { LineSegmentInt(it as Map<String, Any?>) },
        verticalLines = (source.getValue("verticalLines") as List<*>).map { LineSegmentInt(it as Map<String, Any?>) },
        pointsNormalized = (source.getValue("pointsNormalized") as List<*>).map {
            val point = it as Map<*, *>
            PointF((point["x"] as Number).toFloat(), (point["y"] as Number).toFloat())
        },
        horizontalLinesNormalized = (source.getValue("horizontalLinesNormalized") as List<*>).map { LineSegmentFloat(it as Map<String, *>) },
        verticalLinesNormalized = (source.getValue("verticalLinesNormalized") as List<*>).map { LineSegmentFloat(it as Map<String, *>) },
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Uses the keys the map constructor reads, so the output parses back into an equal result. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("status", status.toJson())
        put("detectionScores", detectionScores.toJson(config))
        put("points", JSONArray().apply { points.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
        put("horizontalLines", JSONArray().apply { horizontalLines.forEach { put(it.toJson(config)) } })
        put("verticalLines", JSONArray().apply { verticalLines.forEach { put(it.toJson(config)) } })
        put("pointsNormalized", JSONArray().apply {
            pointsNormalized.forEach { put(JSONObject().put("x", it.x.toDouble()).put("y", it.y.toDouble())) }
        })
        put("horizontalLinesNormalized", JSONArray().apply { horizontalLinesNormalized.forEach { put(it.toJson(config)) } })
        put("verticalLinesNormalized", JSONArray().apply { verticalLinesNormalized.forEach { put(it.toJson(config)) } })
    }

    /** Points are mutable, so every point and line is copied. */
    fun clone(): DocumentDetectionResult = DocumentDetectionResult(
        status = status,
        detectionScores = detectionScores.clone_2(),
        points = points.map { Point(it) },
        horizontalLines = horizontalLines.map { it.clone() },
        verticalLines = verticalLines.map { it.clone() },
        pointsNormalized = pointsNormalized.map { PointF(it.x, it.y) },
        horizontalLinesNormalized = horizontalLinesNormalized.map { it.clone() },
        verticalLinesNormalized = verticalLinesNormalized.map { it.clone() },
    )

    override fun describeContents(): Int = 0

    /** The order here is the parcel format; createFromParcel reads in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status.name)
        detectionScores.writeToParcel(dest, flags)
        dest.writeTypedList(points)
        dest.writeTypedList(horizontalLines)
        dest.writeTypedList(verticalLines)
        dest.writeTypedList(pointsNormalized)
        dest.writeTypedList(horizontalLinesNormalized)
        dest.writeTypedList(verticalLinesNormalized)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDetectionResult> = object : Parcelable.Creator<DocumentDetectionResult> {
            override fun createFromParcel(parcel: Parcel) = DocumentDetectionResult(
                status = DocumentDetectionStatus.valueOf(parcel.readString()!!),
                detectionScores = DocumentDetectionScores.createFromParcel(parcel),
                points = parcel.createTypedArrayList(Point.CREATOR)!!,
                horizontalLines = parcel.createTypedArrayList(LineSegmentInt.CREATOR)!!,
                verticalLines = parcel.createTypedArrayList(LineSegmentInt.CREATOR)!!,
                pointsNormalized = parcel.createTypedArrayList(PointF.CREATOR)!!,
                horizontalLinesNormalized = parcel.createTypedArrayList(LineSegmentFloat.CREATOR)!!,
                verticalLinesNormalized = parcel.createTypedArrayList(LineSegmentFloat.CREATOR)!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<DocumentDetectionResult>(size)
        }
    }
}
