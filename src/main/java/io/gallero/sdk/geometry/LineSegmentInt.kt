/*
 * Represents a segment between two integer points and converts it to and from a map, a JSONObject
 * and a Parcel. In the map and JSON forms, start and end are nested objects that hold x and y. The
 * JSONObject constructor converts its input with toMap and then hands it to the map constructor,
 * which reads each endpoint through pointOf. Writing to a Parcel and reading back in Creator must
 * both handle start before end.
 */
package io.gallero.sdk.geometry

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * This class models an integer line segment with to start and end points.
 */
data class LineSegmentInt(
    /**
     * The start point of the line segment.
     */
    val start: Point,

    /**
     * The end point of the line segment.
     */
    val end: Point
) : Parcelable {


    /**
     * Both keys are required: getValue throws if start or end is absent, and pointOf fails if a
     * value is not a map with numeric x and y.
     */
    constructor(source: Map<String, Any?>) : this(
        start = pointOf(source.getValue("start")),
        end = pointOf(source.getValue("end"))
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put(
            "start",
            JSONObject()
                .put("x", start.x)
                .put("y", start.y)
        )
        put(
            "end",
            JSONObject()
                .put("x", end.x)
                .put("y", end.y)
        )
    }

    /**
     * Copies both Points because Point is mutable, and the data-class copy would share the same
     * instances.
     */
    fun clone() = LineSegmentInt(
        start = Point(start),
        end = Point(end)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(start, flags)
        dest.writeParcelable(end, flags)
    }

    class Creator : Parcelable.Creator<LineSegmentInt> {
        /**
         * Reads start and then end, in the order writeToParcel wrote them, and the !! throws on a
         * null entry.
         */
        override fun createFromParcel(parcel: Parcel) = LineSegmentInt(
            start = parcel.readParcelable<Point>(LineSegmentInt::class.java.classLoader)!!,
            end = parcel.readParcelable<Point>(LineSegmentInt::class.java.classLoader)!!
        )

        override fun newArray(size: Int) = arrayOfNulls<LineSegmentInt>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        /**
         * toInt truncates fractional numbers, so an x of 3.7 becomes 3.
         */
        private fun pointOf(value: Any?) = (value as Map<*, *>).let {
            Point(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt()
            )
        }
    }

}
