package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import org.json.JSONObject

/**
 * The acknowledgement screen, shown after a snap so the user can accept or retake the page:
 * [acknowledgementMode] says when it appears, [minimumQuality] the quality below which a page counts
 * as poor, [badImageHint] the hint shown over a poor page.
 */
data class AcknowledgementScreenConfiguration(
    var acknowledgementMode: AcknowledgementMode = AcknowledgementMode.BAD_QUALITY,
    var minimumQuality: DocumentQuality = DocumentQuality.REASONABLE,
    var badImageHint: UserGuidanceConfiguration = UserGuidanceConfiguration(title = StyledText(text = "?acknowledgementScreenBadImageHint", color = GalleroColor("?sbColorOnPrimary", false)), background = BackgroundStyle(fillColor = GalleroColor("?sbColorWarning", false))),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        acknowledgementMode = if (source.containsKey("acknowledgementMode")) AcknowledgementMode.fromJson(source["acknowledgementMode"] as String) else AcknowledgementMode.BAD_QUALITY,
        minimumQuality = if (source.containsKey("minimumQuality")) DocumentQuality.fromJson(source["minimumQuality"] as String) else DocumentQuality.REASONABLE,
        badImageHint = if (source.containsKey("badImageHint")) UserGuidanceConfiguration(source["badImageHint"] as Map<String, Any?>) else UserGuidanceConfiguration(title = StyledText(text = "?acknowledgementScreenBadImageHint", color = GalleroColor("?sbColorOnPrimary", false)), background = BackgroundStyle(fillColor = GalleroColor("?sbColorWarning", false))),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("acknowledgementMode", acknowledgementMode.toJson())
        put("minimumQuality", minimumQuality.toJson())
        put("badImageHint", badImageHint.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): AcknowledgementScreenConfiguration = AcknowledgementScreenConfiguration(
        acknowledgementMode = acknowledgementMode,
        minimumQuality = minimumQuality,
        badImageHint = badImageHint.clone(),
    )

    override fun describeContents(): Int = 0

    /** Writes the fields in constructor order; [CREATOR] reads them back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(acknowledgementMode)
        dest.writeValue(minimumQuality)
        dest.writeValue(badImageHint)
    }

    companion object {
        @JvmStatic
        fun default() = AcknowledgementScreenConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<AcknowledgementScreenConfiguration> = object : Parcelable.Creator<AcknowledgementScreenConfiguration> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): AcknowledgementScreenConfiguration {
                val loader = AcknowledgementScreenConfiguration::class.java.classLoader
                return AcknowledgementScreenConfiguration(
                    parcel.readValue(loader) as AcknowledgementMode,
                    parcel.readValue(loader) as DocumentQuality,
                    parcel.readValue(loader) as UserGuidanceConfiguration,
                )
            }

            override fun newArray(size: Int): Array<AcknowledgementScreenConfiguration?> = arrayOfNulls(size)
        }
    }
}
