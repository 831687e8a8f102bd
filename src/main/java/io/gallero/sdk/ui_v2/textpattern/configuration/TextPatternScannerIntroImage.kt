package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Image of the text pattern scanner's introduction screen.
 */
sealed class TextPatternScannerIntroImage : Parcelable {
    /** Name of the concrete type, written to JSON as "_type" so [invoke] can rebuild it. */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): TextPatternScannerIntroImage

    companion object {
        /** Builds the image type named by the map's "_type". */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        operator fun invoke(source: Map<String, Any?>): TextPatternScannerIntroImage = when (source["_type"]) {
            "TextPatternIntroMeterDevice" -> TextPatternIntroMeterDevice(source)
            "TextPatternIntroShippingContainer" -> TextPatternIntroShippingContainer(source)
            "TextPatternIntroGeneralField" -> TextPatternIntroGeneralField(source)
            "TextPatternIntroAlphabeticField" -> TextPatternIntroAlphabeticField(source)
            "TextPatternIntroCustomImage" -> TextPatternIntroCustomImage(source)
            "TextPatternIntroNoImage" -> TextPatternIntroNoImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}

/** The built-in picture of a meter's display. */
class TextPatternIntroMeterDevice() : TextPatternScannerIntroImage() {
    override val _type: String = "TextPatternIntroMeterDevice"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): TextPatternIntroMeterDevice = TextPatternIntroMeterDevice()

    override fun equals(other: Any?): Boolean = other is TextPatternIntroMeterDevice

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternIntroMeterDevice> = object : Parcelable.Creator<TextPatternIntroMeterDevice> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroMeterDevice = TextPatternScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as TextPatternIntroMeterDevice
            override fun newArray(size: Int): Array<TextPatternIntroMeterDevice?> = arrayOfNulls(size)
        }
    }
}

/** The built-in picture of a shipping container's number. */
class TextPatternIntroShippingContainer() : TextPatternScannerIntroImage() {
    override val _type: String = "TextPatternIntroShippingContainer"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): TextPatternIntroShippingContainer = TextPatternIntroShippingContainer()

    override fun equals(other: Any?): Boolean = other is TextPatternIntroShippingContainer

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternIntroShippingContainer> = object : Parcelable.Creator<TextPatternIntroShippingContainer> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroShippingContainer = TextPatternScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as TextPatternIntroShippingContainer
            override fun newArray(size: Int): Array<TextPatternIntroShippingContainer?> = arrayOfNulls(size)
        }
    }
}

/** The built-in picture of a line of text. */
class TextPatternIntroGeneralField() : TextPatternScannerIntroImage() {
    override val _type: String = "TextPatternIntroGeneralField"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): TextPatternIntroGeneralField = TextPatternIntroGeneralField()

    override fun equals(other: Any?): Boolean = other is TextPatternIntroGeneralField

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternIntroGeneralField> = object : Parcelable.Creator<TextPatternIntroGeneralField> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroGeneralField = TextPatternScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as TextPatternIntroGeneralField
            override fun newArray(size: Int): Array<TextPatternIntroGeneralField?> = arrayOfNulls(size)
        }
    }
}

/** The built-in picture of a word. */
class TextPatternIntroAlphabeticField() : TextPatternScannerIntroImage() {
    override val _type: String = "TextPatternIntroAlphabeticField"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): TextPatternIntroAlphabeticField = TextPatternIntroAlphabeticField()

    override fun equals(other: Any?): Boolean = other is TextPatternIntroAlphabeticField

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternIntroAlphabeticField> = object : Parcelable.Creator<TextPatternIntroAlphabeticField> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroAlphabeticField = TextPatternScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as TextPatternIntroAlphabeticField
            override fun newArray(size: Int): Array<TextPatternIntroAlphabeticField?> = arrayOfNulls(size)
        }
    }
}

/** An image of the host's own, loaded from [uri]. */
data class TextPatternIntroCustomImage(
    /** Address of the image (a file or content URI, or a URL the image loader can fetch). */
    var uri: String = "",
) : TextPatternScannerIntroImage() {
    override val _type: String = "TextPatternIntroCustomImage"

    constructor(source: Map<String, Any?>) : this(
        uri = if (source.containsKey("uri")) source["uri"] as String else "",
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type).put("uri", uri)

    override fun clone(): TextPatternIntroCustomImage = TextPatternIntroCustomImage(uri)

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternIntroCustomImage> = object : Parcelable.Creator<TextPatternIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroCustomImage = TextPatternScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as TextPatternIntroCustomImage
            override fun newArray(size: Int): Array<TextPatternIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}

/** No image. */
class TextPatternIntroNoImage() : TextPatternScannerIntroImage() {
    override val _type: String = "TextPatternIntroNoImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): TextPatternIntroNoImage = TextPatternIntroNoImage()

    override fun equals(other: Any?): Boolean = other is TextPatternIntroNoImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternIntroNoImage> = object : Parcelable.Creator<TextPatternIntroNoImage> {
            override fun createFromParcel(parcel: Parcel): TextPatternIntroNoImage = TextPatternScannerIntroImage(JSONObject(parcel.readString()!!).toMap()) as TextPatternIntroNoImage
            override fun newArray(size: Int): Array<TextPatternIntroNoImage?> = arrayOfNulls(size)
        }
    }
}
