package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * The hint under the viewfinder that tells the user what the scanner sees (no card, too dark, ...).
 */
data class CreditCardScanGuidanceConfiguration(
    /** Whether the hint is shown. */
    var visibility: Boolean = true,
    /** Style of the hint's text; the text itself follows the scanning state (see [statesTitles]). */
    var title: StyledText = StyledText(color = GalleroColor("?sbColorOnPrimary", false)),
    /** Background of the hint. */
    var background: BackgroundStyle = BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false)),
    /** Text for each scanning state. */
    var statesTitles: CreditCardScannerGuidanceStates = CreditCardScannerGuidanceStates(),
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visibility = if (source.containsKey("visibility")) source["visibility"] as Boolean else true,
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(color = GalleroColor("?sbColorOnPrimary", false)),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false)),
        statesTitles = if (source.containsKey("statesTitles")) CreditCardScannerGuidanceStates(source["statesTitles"] as Map<String, Any?>) else CreditCardScannerGuidanceStates(),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visibility", visibility)
        put("title", title.toJson(config))
        put("background", background.toJson(config))
        put("statesTitles", statesTitles.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): CreditCardScanGuidanceConfiguration = CreditCardScanGuidanceConfiguration(
        visibility = visibility,
        title = title.clone(),
        background = background.clone(),
        statesTitles = statesTitles.clone(),
    )

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScanGuidanceConfiguration> = object : Parcelable.Creator<CreditCardScanGuidanceConfiguration> {
            override fun createFromParcel(parcel: Parcel): CreditCardScanGuidanceConfiguration = CreditCardScanGuidanceConfiguration(JSONObject(parcel.readString()!!))
            override fun newArray(size: Int): Array<CreditCardScanGuidanceConfiguration?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = CreditCardScanGuidanceConfiguration()
    }
}
