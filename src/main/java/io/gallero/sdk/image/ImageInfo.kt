/*
 * Carries an image's height, width and maximum byte size, and converts them to and from a map, a
 * JSONObject and an Android Parcel. All three values are required: the JSONObject constructor
 * passes the result of toMap to the map constructor, which reads each key with getValue. The
 * Parcel form stores three ints in a fixed order.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Height, width and maximum byte size of an image.
 */
data class ImageInfo(
        var height: Int,
	    var width: Int,
	    var maxByteSize: Int
) : Parcelable {
	
	@Suppress("UNCHECKED_CAST")
	internal constructor(source: Map<String, Any?>) : this(
				height          = (source.getValue("height") as Number).toInt(),
				width          = (source.getValue("width") as Number).toInt(),
				maxByteSize          = (source.getValue("maxByteSize") as Number).toInt()
				) {
	}

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val map = JSONObject()
        map.put("height", height)
        map.put("width", width)
        map.put("maxByteSize", maxByteSize)
        return map
    }

    fun clone() = ImageInfo(
        height,
        width,
        maxByteSize
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(height)
        dst.writeInt(width)
        dst.writeInt(maxByteSize)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageInfo> {
            // Reads height, width and maxByteSize in the same order that writeToParcel writes
            // them.
            override fun createFromParcel(src: Parcel) = ImageInfo(
                src.readInt(),
                src.readInt(),
                src.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageInfo>(size)
        }
    }
}
