/*
 * Holds two image-serialization options and converts them to and from a map, a JSONObject and a
 * Parcel. JSON uses the enum's toJson and fromJson forms, while the Parcel uses its constant name.
 */
package io.gallero.sdk.common

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap

import org.json.JSONObject

data class ToJsonConfiguration(
    val serializeImages: Boolean = true,
    val imageSerializationMode: ImageSerializationMode = ImageSerializationMode.REFERENCE
) : Parcelable {

    /**
     * A missing key falls back to the primary constructor's default; a present key is cast
     * directly, so a null or wrongly typed value throws.
     */
    constructor(source: Map<String, Any?>) : this(
        serializeImages = if (source.containsKey("serializeImages")) source["serializeImages"] as Boolean else true,
        imageSerializationMode = if (source.containsKey("imageSerializationMode")) ImageSerializationMode.fromJson(source["imageSerializationMode"] as String)
        else ImageSerializationMode.REFERENCE,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = default()) = JSONObject().apply {
        put("serializeImages", serializeImages)
        put("imageSerializationMode", imageSerializationMode.toJson())
    }

    fun clone() = ToJsonConfiguration(serializeImages, imageSerializationMode)

    override fun describeContents() = 0
    /**
     * Write order must match createFromParcel: the boolean as an int, then the enum name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (serializeImages) 1 else 0)
        dest.writeString(imageSerializationMode.name)
    }

    companion object {
        @JvmStatic
        fun default() = ToJsonConfiguration(
            serializeImages = true,
            imageSerializationMode = ImageSerializationMode.REFERENCE
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<ToJsonConfiguration> {
            override fun createFromParcel(parcel: Parcel): ToJsonConfiguration {
                return ToJsonConfiguration(
                    serializeImages = parcel.readInt() != 0,
                    imageSerializationMode = ImageSerializationMode.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<ToJsonConfiguration?> = arrayOfNulls(size)
        }
    }
}
