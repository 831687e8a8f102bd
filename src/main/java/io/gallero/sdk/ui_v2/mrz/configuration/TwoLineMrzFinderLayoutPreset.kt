package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class TwoLineMrzFinderLayoutPreset
constructor(
    var mrzTextLine1: String = "I<USASMITH<<JACK<<<<<<<<<<<<<<<<<<<<",
    var mrzTextLine2: String = "2342353464USA9602300M2904076<<<<<<<2",
    val adjustedFinderAspectRatio: Double = 5.390625
) : MrzFinderLayoutPreset(), Parcelable {

    // Set by this initializer on every construction and written only by toJson, so it is never
    // parcelled.
    override val _type: String = "TwoLineMRZFinderLayoutPreset"

    // If a key is present but its value is not a String (or not a Number for the ratio), the cast
    // throws. Any Number is accepted for the ratio, so an Int 5 becomes 5.0.
    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("mrzTextLine1")) source["mrzTextLine1"] as String else "I<USASMITH<<JACK<<<<<<<<<<<<<<<<<<<<",
        if (source.containsKey("mrzTextLine2")) source["mrzTextLine2"] as String else "2342353464USA9602300M2904076<<<<<<<2",
        if (source.containsKey("adjustedFinderAspectRatio")) (source.get("adjustedFinderAspectRatio") as Number).toDouble() else 5.390625
    )

    @Suppress("UNCHECKED_CAST")
    constructor(json: JSONObject) : this(json.toMap() as Map<String, Any>)

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", this@TwoLineMrzFinderLayoutPreset._type)
        put("mrzTextLine1", this@TwoLineMrzFinderLayoutPreset.mrzTextLine1)
        put("mrzTextLine2", this@TwoLineMrzFinderLayoutPreset.mrzTextLine2)
        put("adjustedFinderAspectRatio", this@TwoLineMrzFinderLayoutPreset.adjustedFinderAspectRatio)
    }

    // Returns a new instance, so reassigning the var text lines on the copy leaves the original
    // unchanged.
    override fun clone(): TwoLineMrzFinderLayoutPreset = TwoLineMrzFinderLayoutPreset(
        mrzTextLine1,
        mrzTextLine2,
        adjustedFinderAspectRatio
    )

    override fun describeContents() = 0
    // The order written here must match the reads in createFromParcel, or the fields are restored
    // into the wrong slots.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mrzTextLine1)
        dest.writeString(mrzTextLine2)
        dest.writeDouble(adjustedFinderAspectRatio)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TwoLineMrzFinderLayoutPreset> {
            // The !! throws if a null string is read, so a parcel must carry both text lines.
            override fun createFromParcel(source: Parcel) = TwoLineMrzFinderLayoutPreset(
                source.readString()!!,
                source.readString()!!,
                source.readDouble()
            )
            override fun newArray(size: Int): Array<TwoLineMrzFinderLayoutPreset?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = TwoLineMrzFinderLayoutPreset()
    }
}
