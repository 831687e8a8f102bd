package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

/** The built-in picture of the front of a card. */
class CreditCardIntroOneSideImage() : CreditCardScannerIntroImage() {
    override val _type: String = "CreditCardIntroOneSideImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): CreditCardIntroOneSideImage = CreditCardIntroOneSideImage()

    override fun equals(other: Any?): Boolean = other is CreditCardIntroOneSideImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardIntroOneSideImage> = object : Parcelable.Creator<CreditCardIntroOneSideImage> {
            override fun createFromParcel(parcel: Parcel): CreditCardIntroOneSideImage = CreditCardScannerIntroImage(JSONObject(parcel.readString()!!).toMap() as Map<String, Any>) as CreditCardIntroOneSideImage
            override fun newArray(size: Int): Array<CreditCardIntroOneSideImage?> = arrayOfNulls(size)
        }
    }
}

/** The built-in picture of the front and back of a card. */
class CreditCardIntroTwoSidesImage() : CreditCardScannerIntroImage() {
    override val _type: String = "CreditCardIntroTwoSidesImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): CreditCardIntroTwoSidesImage = CreditCardIntroTwoSidesImage()

    override fun equals(other: Any?): Boolean = other is CreditCardIntroTwoSidesImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardIntroTwoSidesImage> = object : Parcelable.Creator<CreditCardIntroTwoSidesImage> {
            override fun createFromParcel(parcel: Parcel): CreditCardIntroTwoSidesImage = CreditCardScannerIntroImage(JSONObject(parcel.readString()!!).toMap() as Map<String, Any>) as CreditCardIntroTwoSidesImage
            override fun newArray(size: Int): Array<CreditCardIntroTwoSidesImage?> = arrayOfNulls(size)
        }
    }
}

/** No image. */
class CreditCardNoImage() : CreditCardScannerIntroImage() {
    override val _type: String = "CreditCardNoImage"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any?>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): CreditCardNoImage = CreditCardNoImage()

    override fun equals(other: Any?): Boolean = other is CreditCardNoImage

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardNoImage> = object : Parcelable.Creator<CreditCardNoImage> {
            override fun createFromParcel(parcel: Parcel): CreditCardNoImage = CreditCardScannerIntroImage(JSONObject(parcel.readString()!!).toMap() as Map<String, Any>) as CreditCardNoImage
            override fun newArray(size: Int): Array<CreditCardNoImage?> = arrayOfNulls(size)
        }
    }
}

/** An image of the host's own, loaded from [uri]. */
data class CreditCardIntroCustomImage(
    /** Address of the image (a file or content URI, or a URL the image loader can fetch). */
    var uri: String = "",
) : CreditCardScannerIntroImage() {
    override val _type: String = "CreditCardIntroCustomImage"

    constructor(source: Map<String, Any?>) : this(
        uri = if (source.containsKey("uri")) source["uri"] as String else "",
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type).put("uri", uri)

    override fun clone(): CreditCardIntroCustomImage = CreditCardIntroCustomImage(uri)

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardIntroCustomImage> = object : Parcelable.Creator<CreditCardIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): CreditCardIntroCustomImage = CreditCardScannerIntroImage(JSONObject(parcel.readString()!!).toMap() as Map<String, Any>) as CreditCardIntroCustomImage
            override fun newArray(size: Int): Array<CreditCardIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}
