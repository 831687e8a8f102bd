/*
 * Records two memory consumption counts for an image, both defaulting to 0, and converts them to
 * and from a map, a JSONObject and an Android Parcel. The JSONObject constructor passes the result
 * of toMap to the map constructor. toJson writes both counts under the same keys that the map
 * constructor reads.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Memory consumption information for the image.
 */
data class ImageProfile(
        var bitmapMemoryConsumption: Int = 0,
	    var hibernationMemoryConsumption: Int = 0
) : Parcelable {
	
	@Suppress("UNCHECKED_CAST")
	internal constructor(source: Map<String, Any?>) : this(
				bitmapMemoryConsumption          = if ("bitmapMemoryConsumption" in source) (source["bitmapMemoryConsumption"] as Number).toInt() else 0,
				hibernationMemoryConsumption          = if ("hibernationMemoryConsumption" in source) (source["hibernationMemoryConsumption"] as Number).toInt() else 0
				) {
	}

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val map = JSONObject()
        map.put("bitmapMemoryConsumption", bitmapMemoryConsumption)
        map.put("hibernationMemoryConsumption", hibernationMemoryConsumption)
        return map
    }

    fun clone() = ImageProfile(
        bitmapMemoryConsumption,
        hibernationMemoryConsumption
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(bitmapMemoryConsumption)
        dst.writeInt(hibernationMemoryConsumption)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageProfile> {
            // Both ints are read back in write order, with the bitmap count first.
            override fun createFromParcel(src: Parcel) = ImageProfile(
                src.readInt(),
                src.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageProfile>(size)
        }

        @JvmStatic
        fun default() = ImageProfile()
    }
}
