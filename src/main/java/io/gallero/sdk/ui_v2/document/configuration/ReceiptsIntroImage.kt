package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Defines the behavioral model of the top part of the intro screen (if enabled)
 * for the Receipts use case of the Document Scanner UI.
 */
class ReceiptsIntroImage() : IntroImage() {
    /** The child class type name, available as a constant literal. */
    override val _type = "ReceiptsIntroImage"

    /**
   * Creates a [ReceiptsIntroImage] instance
   * from either a (Java) Map or a (Kotlin) Map<String, Any?>.
   */
    constructor(source: Map<String, Any?>) : this() {
    }

    /** Creates a [ReceiptsIntroImage] instance
   * parsing the provided JSONObject(). */
    constructor(json: JSONObject) : this(json.toMap())

    /**
   * Returns a JSON presentation of this object.
   */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        // Only "_type" is written; config has no effect because there are no fields to format.
        val json = JSONObject()
        with(json) {
            put("_type", _type)
        }
        return json
    }

    override fun clone(): ReceiptsIntroImage {
        return ReceiptsIntroImage()
    }

    // Parcelling Boilerplate:
    override fun describeContents(): Int = 0
    /**
     * Writes one placeholder int though the class holds no state; createFromParcel reads exactly
     * one int back, so both sides must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeInt(1) }

    companion object {
        /** Returns a default ReceiptsIntroImage. */
        @JvmStatic
        fun default_() : ReceiptsIntroImage = ReceiptsIntroImage()
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReceiptsIntroImage> {
            override fun createFromParcel(parcel: Parcel): ReceiptsIntroImage {
                // Consumes the placeholder so the parcel position stays aligned for whatever is
                // read after this object.
                parcel.readInt()
                return ReceiptsIntroImage()
            }

            override fun newArray(size: Int): Array<ReceiptsIntroImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
