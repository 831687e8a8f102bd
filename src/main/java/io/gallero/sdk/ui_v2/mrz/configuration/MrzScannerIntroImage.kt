package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Image of the MRZ scanner's introduction screen.
 */
sealed class MrzScannerIntroImage : Parcelable {
    /** Name of the concrete type, written to JSON as "_type" so [invoke] can rebuild it. */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): MrzScannerIntroImage

    companion object {
        /** Builds the image type named by the map's "_type". */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        operator fun invoke(source: Map<String, Any?>): MrzScannerIntroImage = when (source["_type"]) {
            "MrzIntroDefaultImage" -> MrzIntroDefaultImage(source)
            "MrzIntroCustomImage" -> MrzIntroCustomImage(source)
            "MrzIntroNoImage" -> MrzIntroNoImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}

/** The built-in picture of a document with its machine readable zone. */
class MrzIntroDefaultImage() : MrzScannerIntroImage() {
    override val _type: String = "MrzIntroDefaultImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): MrzIntroDefaultImage = MrzIntroDefaultImage()

    override fun equals(other: Any?): Boolean = other is MrzIntroDefaultImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzIntroDefaultImage> = object : Parcelable.Creator<MrzIntroDefaultImage> {
            override fun createFromParcel(parcel: Parcel): MrzIntroDefaultImage = MrzScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as MrzIntroDefaultImage
            override fun newArray(size: Int): Array<MrzIntroDefaultImage?> = arrayOfNulls(size)
        }
    }
}

/** An image of the host's own, loaded from [uri]. */
data class MrzIntroCustomImage(
    /** Address of the image (a file or content URI, or a URL the image loader can fetch). */
    var uri: String = "",
) : MrzScannerIntroImage() {
    override val _type: String = "MrzIntroCustomImage"

    constructor(source: Map<String, Any?>) : this(
        uri = if (source.containsKey("uri")) source["uri"] as String else "",
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type).put("uri", uri)

    override fun clone(): MrzIntroCustomImage = MrzIntroCustomImage(uri)

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzIntroCustomImage> = object : Parcelable.Creator<MrzIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): MrzIntroCustomImage = MrzScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as MrzIntroCustomImage
            override fun newArray(size: Int): Array<MrzIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}

/** No image. */
class MrzIntroNoImage() : MrzScannerIntroImage() {
    override val _type: String = "MrzIntroNoImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): MrzIntroNoImage = MrzIntroNoImage()

    override fun equals(other: Any?): Boolean = other is MrzIntroNoImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzIntroNoImage> = object : Parcelable.Creator<MrzIntroNoImage> {
            override fun createFromParcel(parcel: Parcel): MrzIntroNoImage = MrzScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as MrzIntroNoImage
            override fun newArray(size: Int): Array<MrzIntroNoImage?> = arrayOfNulls(size)
        }
    }
}
