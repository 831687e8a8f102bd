/*
 * Holds the options for saving an image: quality, encryption mode and an optional stream provider
 * for encryption. The map/JSON constructors, toJson and the Parcel form carry only quality and
 * encryption mode, so any object rebuilt from them has a null encrypter.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import org.json.JSONObject

data class SaveImageOptions(

    /**
     * Specifies the compression quality. Defaults to -1.
     */
    var quality: Int = -1,

    /**
     * Specifies the encryption mode of the saved image.
     */
    var encryptionMode: EncryptionMode = EncryptionMode.AUTO,

    /**
     * Stream provider used to encrypt the image data. Not serialized to JSON or parcels.
     */
    var encrypter: CoreStreamProvider? = null

) : Parcelable {

    /**
     * Absent keys fall back to -1 and AUTO. A present key must hold a non-null value of the casted
     * type, or the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("quality")) {
            (source["quality"] as Number).toInt()
        } else {
            -1
        },
        if (source.containsKey("encryptionMode")) {
            EncryptionMode.fromJson(source["encryptionMode"] as String)
        } else {
            EncryptionMode.AUTO
        }
    )

    constructor(json: JSONObject) : this(json.toMap())

    companion object {

        @JvmStatic
        fun default(): SaveImageOptions {
            return SaveImageOptions()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SaveImageOptions> = Creator()
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("quality", quality)
        json.put("encryptionMode", encryptionMode.toJson())
        return json
    }

    /**
     * The clone refers to the same encrypter object as this instance.
     */
    fun clone(): SaveImageOptions {
        return SaveImageOptions(
            quality = quality,
            encryptionMode = encryptionMode,
            encrypter = encrypter
        )
    }

    override fun describeContents(): Int = 0

    /**
     * Quality is written before the mode name, the same order Creator reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.quality)
        dest.writeString(this.encryptionMode.name)
    }

    class Creator : Parcelable.Creator<SaveImageOptions> {

        /**
         * valueOf throws on a null or unknown mode name.
         */
        override fun createFromParcel(parcel: Parcel): SaveImageOptions {
            return SaveImageOptions(
                quality = parcel.readInt(),
                encryptionMode = EncryptionMode.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<SaveImageOptions?> {
            return arrayOfNulls(size)
        }
    }
}
