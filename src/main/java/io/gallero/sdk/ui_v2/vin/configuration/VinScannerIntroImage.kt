package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Image of the VIN scanner's introduction screen.
 */
sealed class VinScannerIntroImage : Parcelable {
    /** Name of the concrete type, written to JSON as "_type" so [invoke] can rebuild it. */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): VinScannerIntroImage

    companion object {
        /** Builds the image type named by the map's "_type". */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        operator fun invoke(source: Map<String, Any?>): VinScannerIntroImage = when (source["_type"]) {
            "VinIntroDefaultImage" -> VinIntroDefaultImage(source)
            "VinIntroCustomImage" -> VinIntroCustomImage(source)
            "VinIntroNoImage" -> VinIntroNoImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}

/** The built-in picture of a VIN plate. */
class VinIntroDefaultImage() : VinScannerIntroImage() {
    override val _type: String = "VinIntroDefaultImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): VinIntroDefaultImage = VinIntroDefaultImage()

    override fun equals(other: Any?): Boolean = other is VinIntroDefaultImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VinIntroDefaultImage> = object : Parcelable.Creator<VinIntroDefaultImage> {
            override fun createFromParcel(parcel: Parcel): VinIntroDefaultImage = VinScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as VinIntroDefaultImage
            override fun newArray(size: Int): Array<VinIntroDefaultImage?> = arrayOfNulls(size)
        }
    }
}

/** An image of the host's own, loaded from [uri]. */
data class VinIntroCustomImage(
    /** Address of the image (a file or content URI, or a URL the image loader can fetch). */
    var uri: String = "",
) : VinScannerIntroImage() {
    override val _type: String = "VinIntroCustomImage"

    constructor(source: Map<String, Any?>) : this(
        uri = if (source.containsKey("uri")) source["uri"] as String else "",
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type).put("uri", uri)

    override fun clone(): VinIntroCustomImage = VinIntroCustomImage(uri)

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VinIntroCustomImage> = object : Parcelable.Creator<VinIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): VinIntroCustomImage = VinScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as VinIntroCustomImage
            override fun newArray(size: Int): Array<VinIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}

/** No image. */
class VinIntroNoImage() : VinScannerIntroImage() {
    override val _type: String = "VinIntroNoImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): VinIntroNoImage = VinIntroNoImage()

    override fun equals(other: Any?): Boolean = other is VinIntroNoImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VinIntroNoImage> = object : Parcelable.Creator<VinIntroNoImage> {
            override fun createFromParcel(parcel: Parcel): VinIntroNoImage = VinScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as VinIntroNoImage
            override fun newArray(size: Int): Array<VinIntroNoImage?> = arrayOfNulls(size)
        }
    }
}
