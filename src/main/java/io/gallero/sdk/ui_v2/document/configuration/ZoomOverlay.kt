/*
 * Holds the look of the zoom overlay: the color drawn behind it and the close button. It can be
 * built from its defaults, from a key-value map, or from a JSONObject, which is first turned into
 * a map. toJson writes the same two keys back, and clone makes a copy with a freshly built overlay
 * color. Being Parcelable, it can travel inside Android intents and bundles.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class ZoomOverlay(
    /**
     * Change the background color of the UI when displaying zoom overlay.
     */
    var overlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),

    /**
     * Customize the close button when displaying zoom overlay.
     */
    var closeButton: ButtonConfiguration = ButtonConfiguration(
        text = "?zoomOverlayCancelButtonText",
        accessibilityDescription = "?accessibilityDescriptionZoomOverlayCancelButton",
        background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
    )
) : Parcelable {

    /**
     * Each key that is missing falls back to the same default as the primary constructor. If a key
     * is present, its value is cast directly, so a value of the wrong type, or a null value, makes
     * the cast throw.
     */
    constructor(source: Map<String, Any?>) : this(
        overlayColor = if (source.contains("overlayColor")) {
            GalleroColor(source["overlayColor"] as String, false)
        } else {
            GalleroColor("?sbColorModalOverlay", false)
        },
        closeButton = if (source.contains("closeButton")) {
            // This is an unchecked cast: the nested map's contents are only checked inside the
            // ButtonConfiguration map constructor.
            ButtonConfiguration(source["closeButton"] as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                text = "?zoomOverlayCancelButtonText",
                accessibilityDescription = "?accessibilityDescriptionZoomOverlayCancelButton",
                background = BackgroundStyle(fillColor = GalleroColor("#00000000", false), strokeWidth = 0.0),
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        }
    )

    /**
     * Goes through toMap, so the same rules for missing keys and casts apply to JSON input.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Only closeButton receives config; overlayColor is written without it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().also {
        it.put("overlayColor", overlayColor.toJson())
        it.put("closeButton", closeButton.toJson(config))
    }

    /**
     * The overlay color is rebuilt from its value, so the copy does not share that object with the
     * original.
     */
    fun clone() = ZoomOverlay(
        GalleroColor(overlayColor.value),
        closeButton.clone()
    )

    companion object {
        /**
         * Static method to build the default value of this configuration object.
         */
        @JvmStatic
        fun default() = ZoomOverlay()
    }
}
