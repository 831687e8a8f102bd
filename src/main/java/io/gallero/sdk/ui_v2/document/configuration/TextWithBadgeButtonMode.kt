/*
 * Describes a camera preview button whose text caption is paired with a page counter badge, and
 * converts it to and from key-value maps, JSON and Parcels. The JSON constructor turns the object
 * into a map and delegates to the map constructor. That constructor reads each of its three keys
 * independently and uses the primary constructor's defaults for the rest, so a partial JSON yields
 * a partly default button. toJson emits the same three keys plus a _type tag naming this variant.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class TextWithBadgeButtonMode(
        /** Accessibility description of the camera preview button. */
        var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",

        /** The style configuration of the camera preview button. */
        var text: StyledText = StyledText(
                text = "?cameraBadgedPreviewButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
        ),

        /** The style configuration for page counter badge. */
        var pageCounter: BadgeStyle = BadgeStyle(
                true,
                BackgroundStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false)),
                GalleroColor("?sbColorPrimary", false)
        )
) : PreviewButton(), Parcelable {
    companion object {
        @JvmStatic
        public fun default(): TextWithBadgeButtonMode {
            return TextWithBadgeButtonMode()
        }
    }

    /**
     * Excluded from the Parcel. The initializer restores this constant whenever the object is
     * recreated, and toJson writes it as the first key.
     */
    @IgnoredOnParcel
    override val _type: String = "TextWithBadgeButtonMode"

    constructor(source: Map<String, Any?>) : this(
            if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraPreviewButton",
            if (source.containsKey("text")) StyledText(source["text"] as Map<String, Any?>) else StyledText(
                    text = "?cameraBadgedPreviewButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)),
            if (source.containsKey("pageCounter")) BadgeStyle(source["pageCounter"] as Map<String, Any?>) else BadgeStyle(
                    true,
                    BackgroundStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false)),
                    GalleroColor("?sbColorPrimary", false))
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", this._type)
        json.put("accessibilityDescription", this.accessibilityDescription)
        json.put("text", this.text.toJson(config))
        json.put("pageCounter", this.pageCounter.toJson(config))

        return json
    }

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Clones both nested styles, so changing the copy's caption or badge leaves this instance
     * untouched.
     */
    override fun clone(): TextWithBadgeButtonMode {
        return TextWithBadgeButtonMode(
                this.accessibilityDescription,
                this.text.clone(),
                this.pageCounter.clone()
        )
    }
}
