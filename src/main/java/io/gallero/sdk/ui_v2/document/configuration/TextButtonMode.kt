/*
 * Describes a camera preview button shown as a text caption and converts it to and from key-value
 * maps, JSON and Parcels. The JSON constructor turns the object into a map and passes it to the
 * map constructor. That constructor falls back to the primary constructor's defaults for any key
 * that is absent. toJson writes the same two keys back, plus a _type tag.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class TextButtonMode(
        /** Accessibility description of the camera preview button. */
        var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",

        /** Style of the button caption. */
        var style: StyledText = StyledText(
                text = "?cameraPreviewButtonTitle",
                color = GalleroColor("?sbColorOnPrimary", false)
        )
) : PreviewButton(), Parcelable {
    companion object {
        @JvmStatic
        fun default(): TextButtonMode {
            return TextButtonMode()
        }
    }

    @IgnoredOnParcel
    override val _type: String = "TextButtonMode"

    /**
     * Only key presence is checked. A key that is present with a null or non-String value makes
     * the cast throw, and other keys such as _type are ignored.
     */
    constructor(source: Map<String, Any?>) : this(
            if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraPreviewButton",
            if (source.containsKey("style")) StyledText(source["style"] as Map<String, Any?>) else StyledText(
    text = "?cameraPreviewButtonTitle",
    color = GalleroColor("?sbColorOnPrimary", false))
    )

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", this._type)
        json.put("accessibilityDescription", this.accessibilityDescription)
        json.put("style", this.style.toJson(config))

        return json
    }

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Deep-copies the style so that edits to the clone's caption style do not reach this instance.
     * The immutable description string is shared.
     */
    override fun clone(): TextButtonMode {
        return TextButtonMode(
                this.accessibilityDescription,
                this.style.clone()
        )
    }
}
