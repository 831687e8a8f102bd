package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Image of the check scanner's introduction screen.
 */
sealed class CheckScannerIntroImage : Parcelable {
    /** Name of the concrete type, written to JSON as "_type" so [invoke] can rebuild it. */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): CheckScannerIntroImage

    companion object {
        /** Builds the image type named by the map's "_type". */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        operator fun invoke(source: Map<String, Any?>): CheckScannerIntroImage = when (source["_type"]) {
            "CheckIntroDefaultImage" -> CheckIntroDefaultImage(source)
            "CheckIntroCustomImage" -> CheckIntroCustomImage(source)
            "CheckNoImage" -> CheckNoImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}

/** The built-in picture of a check. */
class CheckIntroDefaultImage() : CheckScannerIntroImage() {
    override val _type: String = "CheckIntroDefaultImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): CheckIntroDefaultImage = CheckIntroDefaultImage()

    override fun equals(other: Any?): Boolean = other is CheckIntroDefaultImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckIntroDefaultImage> = object : Parcelable.Creator<CheckIntroDefaultImage> {
            override fun createFromParcel(parcel: Parcel): CheckIntroDefaultImage = CheckScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as CheckIntroDefaultImage
            override fun newArray(size: Int): Array<CheckIntroDefaultImage?> = arrayOfNulls(size)
        }
    }
}

/** An image of the host's own, loaded from [uri]. */
data class CheckIntroCustomImage(
    /** Address of the image (a file or content URI, or a URL the image loader can fetch). */
    var uri: String = "",
) : CheckScannerIntroImage() {
    override val _type: String = "CheckIntroCustomImage"

    constructor(source: Map<String, Any?>) : this(
        uri = if (source.containsKey("uri")) source["uri"] as String else "",
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type).put("uri", uri)

    override fun clone(): CheckIntroCustomImage = CheckIntroCustomImage(uri)

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckIntroCustomImage> = object : Parcelable.Creator<CheckIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): CheckIntroCustomImage = CheckScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as CheckIntroCustomImage
            override fun newArray(size: Int): Array<CheckIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}

/** No image. */
class CheckNoImage() : CheckScannerIntroImage() {
    override val _type: String = "CheckNoImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): CheckNoImage = CheckNoImage()

    override fun equals(other: Any?): Boolean = other is CheckNoImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckNoImage> = object : Parcelable.Creator<CheckNoImage> {
            override fun createFromParcel(parcel: Parcel): CheckNoImage = CheckScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as CheckNoImage
            override fun newArray(size: Int): Array<CheckNoImage?> = arrayOfNulls(size)
        }
    }
}
