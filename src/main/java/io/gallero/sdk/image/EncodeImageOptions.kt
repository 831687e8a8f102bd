/*
 * Holds image encoding settings and converts them to and from a map, a JSONObject and an Android
 * Parcel. The JSONObject constructor passes the result of toMap to the map constructor. That
 * constructor fills any absent key with the same defaults as the primary constructor. toJson and
 * writeToParcel each emit both fields.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Options for encoding an image: quality and encoding format.
 */
data class EncodeImageOptions(
        var quality: Int = -1,
        var format: EncodingFormat = EncodingFormat.JPEG
) : Parcelable {
	
	@Suppress("UNCHECKED_CAST")
	internal constructor(source: Map<String, Any?>) : this(
				quality          = if ("quality" in source) (source["quality"] as Number).toInt() else -1,
				format          = if ("format" in source) EncodingFormat.fromJson(source["format"] as String) else EncodingFormat.JPEG
				) {
	}

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val map = JSONObject()
        map.put("quality", quality)
        map.put("format", format.toJson())
        return map
    }

    fun clone() = EncodeImageOptions(
        quality,
        format
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(quality)
        // The format is written as its enum name so createFromParcel can rebuild it with valueOf.
        // Reads must follow the same order as these writes.
        dst.writeString(format.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EncodeImageOptions> {
            override fun createFromParcel(src: Parcel) = EncodeImageOptions(
                src.readInt(),
                EncodingFormat.valueOf(src.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<EncodeImageOptions>(size)
        }

        @JvmStatic
        fun default() = EncodeImageOptions()
    }
}
