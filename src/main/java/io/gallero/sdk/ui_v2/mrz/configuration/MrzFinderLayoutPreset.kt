package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Sample MRZ lines drawn in the MRZ scanner's viewfinder, so the user sees which part of the
 * document to aim at: two lines ([TwoLineMrzFinderLayoutPreset]), three lines
 * ([ThreeLineMrzFinderLayoutPreset]) or none ([NoLayoutPreset]).
 */
sealed class MrzFinderLayoutPreset : Parcelable {
    /** Name of the concrete type, written to JSON as "_type" so [invoke] can rebuild it. */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): MrzFinderLayoutPreset

    companion object {
        /** Builds the preset named by the map's "_type". */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        operator fun invoke(source: Map<String, Any?>): MrzFinderLayoutPreset = when (source["_type"]) {
            "TwoLineMRZFinderLayoutPreset" -> TwoLineMrzFinderLayoutPreset(source as Map<String, Any>)
            "ThreeLineMRZFinderLayoutPreset" -> ThreeLineMrzFinderLayoutPreset(source as Map<String, Any>)
            "NoLayoutPreset" -> NoLayoutPreset(source as Map<String, Any>)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}

/** Three sample MRZ lines, as on ID cards (TD1). */
data class ThreeLineMrzFinderLayoutPreset(
    var mrzTextLine1: String = "I<USA2342353464<<<<<<<<<<<<<<<",
    var mrzTextLine2: String = "9602300M2904076USA<<<<<<<<<<<2",
    var mrzTextLine3: String = "SMITH<<JACK<<<<<<<<<<<<<<<<<<<",
    val adjustedFinderAspectRatio: Double = 3.5,
) : MrzFinderLayoutPreset() {

    override val _type: String = "ThreeLineMRZFinderLayoutPreset"

    /** Absent keys take the defaults above. */
    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("mrzTextLine1")) source["mrzTextLine1"] as String else "I<USA2342353464<<<<<<<<<<<<<<<",
        if (source.containsKey("mrzTextLine2")) source["mrzTextLine2"] as String else "9602300M2904076USA<<<<<<<<<<<2",
        if (source.containsKey("mrzTextLine3")) source["mrzTextLine3"] as String else "SMITH<<JACK<<<<<<<<<<<<<<<<<<<",
        if (source.containsKey("adjustedFinderAspectRatio")) (source["adjustedFinderAspectRatio"] as Number).toDouble() else 3.5,
    )

    @Suppress("UNCHECKED_CAST")
    constructor(json: JSONObject) : this(json.toMap() as Map<String, Any>)

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("mrzTextLine1", mrzTextLine1)
        put("mrzTextLine2", mrzTextLine2)
        put("mrzTextLine3", mrzTextLine3)
        put("adjustedFinderAspectRatio", adjustedFinderAspectRatio)
    }

    override fun clone(): ThreeLineMrzFinderLayoutPreset =
        ThreeLineMrzFinderLayoutPreset(mrzTextLine1, mrzTextLine2, mrzTextLine3, adjustedFinderAspectRatio)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mrzTextLine1)
        dest.writeString(mrzTextLine2)
        dest.writeString(mrzTextLine3)
        dest.writeDouble(adjustedFinderAspectRatio)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThreeLineMrzFinderLayoutPreset> {
            override fun createFromParcel(source: Parcel) = ThreeLineMrzFinderLayoutPreset(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readDouble(),
            )
            override fun newArray(size: Int): Array<ThreeLineMrzFinderLayoutPreset?> = arrayOfNulls(size)
        }
    }
}

/** No sample lines: the viewfinder stays empty. */
class NoLayoutPreset() : MrzFinderLayoutPreset() {

    override val _type: String = "NoLayoutPreset"

    /** The type has no fields, so the map's contents are not read. */
    constructor(source: Map<String, Any>) : this()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone(): NoLayoutPreset = NoLayoutPreset()

    override fun equals(other: Any?): Boolean = other is NoLayoutPreset

    override fun hashCode(): Int = _type.hashCode()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NoLayoutPreset> {
            override fun createFromParcel(source: Parcel) = NoLayoutPreset()
            override fun newArray(size: Int): Array<NoLayoutPreset?> = arrayOfNulls(size)
        }
    }
}
