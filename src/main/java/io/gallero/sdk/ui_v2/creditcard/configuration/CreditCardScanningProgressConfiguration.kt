package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * The animation around the viewfinder while the card's data is being gathered.
 */
data class CreditCardScanningProgressConfiguration(
    /** Whether the progress animation runs while the screen gathers results. */
    var enabled: Boolean = true,
    /** Colour of the running arc. */
    var progressColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    /** Duration of one round of the animation, in milliseconds. */
    var animationDuration: Int = 1000,
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
        progressColor = if (source.containsKey("progressColor")) GalleroColor(source["progressColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        animationDuration = if (source.containsKey("animationDuration")) (source["animationDuration"] as Number).toInt() else 1000,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("enabled", enabled)
        put("progressColor", progressColor.toJson())
        put("animationDuration", animationDuration)
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): CreditCardScanningProgressConfiguration = CreditCardScanningProgressConfiguration(
        enabled = enabled,
        progressColor = GalleroColor(progressColor.value),
        animationDuration = animationDuration,
    )

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScanningProgressConfiguration> = object : Parcelable.Creator<CreditCardScanningProgressConfiguration> {
            override fun createFromParcel(parcel: Parcel): CreditCardScanningProgressConfiguration = CreditCardScanningProgressConfiguration(JSONObject(parcel.readString()!!))
            override fun newArray(size: Int): Array<CreditCardScanningProgressConfiguration?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = CreditCardScanningProgressConfiguration()
    }
}
