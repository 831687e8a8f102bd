package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Image of the document data extractor's introduction screen.
 */
sealed class DocumentDataExtractorIntroImage : Parcelable {
    /** Name of the concrete type, written to JSON as "_type" so [invoke] can rebuild it. */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): DocumentDataExtractorIntroImage

    companion object {
        /** Builds the image type named by the map's "_type". */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        operator fun invoke(source: Map<String, Any?>): DocumentDataExtractorIntroImage = when (source["_type"]) {
            "DocumentDataIntroDefaultImage" -> DocumentDataIntroDefaultImage(source)
            "DocumentDataIntroCustomImage" -> DocumentDataIntroCustomImage(source)
            "DocumentDataIntroNoImage" -> DocumentDataIntroNoImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}

/** The built-in picture of an ID card. */
class DocumentDataIntroDefaultImage() : DocumentDataExtractorIntroImage() {
    override val _type: String = "DocumentDataIntroDefaultImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): DocumentDataIntroDefaultImage = DocumentDataIntroDefaultImage()

    override fun equals(other: Any?): Boolean = other is DocumentDataIntroDefaultImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataIntroDefaultImage> = object : Parcelable.Creator<DocumentDataIntroDefaultImage> {
            override fun createFromParcel(parcel: Parcel): DocumentDataIntroDefaultImage = DocumentDataExtractorIntroImage(JSONObject(parcel.readString()!!).toMap()) as DocumentDataIntroDefaultImage
            override fun newArray(size: Int): Array<DocumentDataIntroDefaultImage?> = arrayOfNulls(size)
        }
    }
}

/** An image of the host's own, loaded from [uri]. */
data class DocumentDataIntroCustomImage(
    /** Address of the image (a file or content URI, or a URL the image loader can fetch). */
    var uri: String = "",
) : DocumentDataExtractorIntroImage() {
    override val _type: String = "DocumentDataIntroCustomImage"

    constructor(source: Map<String, Any?>) : this(
        uri = if (source.containsKey("uri")) source["uri"] as String else "",
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type).put("uri", uri)

    override fun clone(): DocumentDataIntroCustomImage = DocumentDataIntroCustomImage(uri)

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataIntroCustomImage> = object : Parcelable.Creator<DocumentDataIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): DocumentDataIntroCustomImage = DocumentDataExtractorIntroImage(JSONObject(parcel.readString()!!).toMap()) as DocumentDataIntroCustomImage
            override fun newArray(size: Int): Array<DocumentDataIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}

/** No image. */
class DocumentDataIntroNoImage() : DocumentDataExtractorIntroImage() {
    override val _type: String = "DocumentDataIntroNoImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): DocumentDataIntroNoImage = DocumentDataIntroNoImage()

    override fun equals(other: Any?): Boolean = other is DocumentDataIntroNoImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataIntroNoImage> = object : Parcelable.Creator<DocumentDataIntroNoImage> {
            override fun createFromParcel(parcel: Parcel): DocumentDataIntroNoImage = DocumentDataExtractorIntroImage(JSONObject(parcel.readString()!!).toMap()) as DocumentDataIntroNoImage
            override fun newArray(size: Int): Array<DocumentDataIntroNoImage?> = arrayOfNulls(size)
        }
    }
}
