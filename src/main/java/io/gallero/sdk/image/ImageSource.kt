/*
 * Describes where an image came from: a source type and an optional file path. In JSON, the type
 * is stored as its enum name and a null path as JSONObject.NULL. In a parcel, the type and path
 * are written as two strings in a fixed order.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class ImageSource(
    var type: ImageSourceType,
    var filePath: String?
) : Parcelable {
	/**
	 * Both keys must be present, or getValue throws. A type name that matches no constant makes
	 * fromJson throw IllegalArgumentException.
	 */
	constructor(source: Map<String, Any?>) : this(
		(source.getValue("type") as String).let { ImageSourceType.fromJson(it) },
		if (source.getValue("filePath") != JSONObject.NULL) source.getValue("filePath") as String else null
	)
    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val __json = JSONObject()
        __json.put("type", type.toJson())
		__json.put("filePath", if (filePath != null) filePath else JSONObject.NULL)
		return __json
	}
	
    fun clone(): ImageSource {
        
		// An enum and a String cannot be changed, so reusing the references gives an independent
		// copy.
		val type_ = type
		val filePath_ = filePath
		return ImageSource(type = type_, filePath = filePath_)
	}

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageSource)
            return false

        if (type != other.type) return false
		if (filePath != other.filePath) return false

		return true
    }

    override fun hashCode(): Int {
        var __result = type.hashCode()
		__result = 31 * __result + (if (filePath != null) filePath.hashCode() else 0)
		return __result
    }

    override fun toString(): String {
        return "ImageSource(type=${type}, filePath=${filePath})"
    }

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// The type is written as its name and read back with valueOf, so the creator must read it
		// first. A null filePath is written as a null string and comes back as null.
		dest.writeString(type.name)
		dest.writeString(filePath)
	}
    
    class Creator : Parcelable.Creator<ImageSource> {
        override fun createFromParcel(source: Parcel) = ImageSource(
            ImageSourceType.valueOf(source.readString()!!),
			source.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageSource> = Creator()
    }
}
