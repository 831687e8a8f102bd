/*
 * Holds a width and height ratio that defaults to 1.0 by 1.0. It converts to and from a map, a
 * JSONObject and an Android Parcel. The JvmName annotations fix the Java getter names of the two
 * properties.
 */
package io.gallero.sdk.geometry

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class AspectRatio(@get:JvmName("getWidth") val width: Double, @get:JvmName("getHeight") val height: Double) : Parcelable {
    constructor() : this(width = 1.0, height = 1.0)
    /**
     * Each missing key falls back to 1.0 on its own, so a map with only "width" set to 4 gives 4.0
     * by 1.0, and an empty map gives the square default.
     */
    constructor(source: Map<String, *>) : this(
        width = if (source.containsKey("width")) (source["width"] as Number).toDouble() else 1.0,
        height = if (source.containsKey("height")) (source["height"] as Number).toDouble() else 1.0
    )
    
    constructor(json: JSONObject) : this(json.toMap())
    
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("width", width)
        put("height", height)
    }
    
    fun clone(): AspectRatio = copy()
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(width)
        dest.writeDouble(height)
    }
    
    companion object {
        @JvmStatic fun default(): AspectRatio = AspectRatio(1.0, 1.0)

        @JvmField
        val CREATOR: Parcelable.Creator<AspectRatio> = object : Parcelable.Creator<AspectRatio> {
            // Width is read before height, matching the write order in writeToParcel.
            override fun createFromParcel(parcel: Parcel) = AspectRatio(parcel.readDouble(), parcel.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<AspectRatio>(size)
        }
    }
}
