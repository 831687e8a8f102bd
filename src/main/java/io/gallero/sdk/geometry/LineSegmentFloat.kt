/*
 * Holds a line segment between two float points, and converts it to and from a map of nested x/y
 * maps, a JSONObject and an Android Parcel. The points are parceled as nested Parcelables and read
 * back with this class's class loader. clone duplicates the points as well as the segment.
 */
package io.gallero.sdk.geometry

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class LineSegmentFloat(val start: PointF, val end: PointF) : Parcelable {
    /**
     * start and end must both be present as nested maps with x and y keys. A missing coordinate
     * reads as null, and the Number cast then throws.
     */
    constructor(source: Map<String, *>) : this(
        PointF(((source.getValue("start") as Map<*, *>)["x"] as Number).toFloat(), ((source.getValue("start") as Map<*, *>)["y"] as Number).toFloat()),
        PointF(((source.getValue("end") as Map<*, *>)["x"] as Number).toFloat(), ((source.getValue("end") as Map<*, *>)["y"] as Number).toFloat())
    )
    
    constructor(json: JSONObject) : this(json.toMap())
    
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("start", JSONObject().put("x", start.x).put("y", start.y))
        put("end", JSONObject().put("x", end.x).put("y", end.y))
    }
    
    /**
     * PointF is mutable. A plain copy would share the same point objects, so a later change to one
     * segment's point would show in the other.
     */
    fun clone(): LineSegmentFloat = copy(start = PointF(start.x, start.y), end = PointF(end.x, end.y))
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(start, flags)
        dest.writeParcelable(end, flags)
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LineSegmentFloat> = object : Parcelable.Creator<LineSegmentFloat> {
            // Points are read in the order start, then end, matching writeToParcel.
            override fun createFromParcel(parcel: Parcel) = LineSegmentFloat(
                parcel.readParcelable<PointF>(LineSegmentFloat::class.java.classLoader)!!,
                parcel.readParcelable<PointF>(LineSegmentFloat::class.java.classLoader)!!
            )
            
            override fun newArray(size: Int) = arrayOfNulls<LineSegmentFloat>(size)
        }
    }
}
