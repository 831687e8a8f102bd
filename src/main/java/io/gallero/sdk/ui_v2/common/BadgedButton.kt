package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A round button carrying a counter badge, with the colours of the button and of the badge.
 */
@Parcelize
data class BadgedButton(
    var visible: Boolean = true,
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var foregroundColor: GalleroColor = GalleroColor("?sbColorOnSurface", false),
    var badgeBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var badgeForegroundColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        foregroundColor = if (source.containsKey("foregroundColor")) GalleroColor(source["foregroundColor"] as String, false) else GalleroColor("?sbColorOnSurface", false),
        badgeBackgroundColor = if (source.containsKey("badgeBackgroundColor")) GalleroColor(source["badgeBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        badgeForegroundColor = if (source.containsKey("badgeForegroundColor")) GalleroColor(source["badgeForegroundColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("backgroundColor", backgroundColor.toJson())
        put("foregroundColor", foregroundColor.toJson())
        put("badgeBackgroundColor", badgeBackgroundColor.toJson())
        put("badgeForegroundColor", badgeForegroundColor.toJson())
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): BadgedButton = BadgedButton(
        visible = visible,
        backgroundColor = GalleroColor(backgroundColor.value),
        foregroundColor = GalleroColor(foregroundColor.value),
        badgeBackgroundColor = GalleroColor(badgeBackgroundColor.value),
        badgeForegroundColor = GalleroColor(badgeForegroundColor.value),
    )

    companion object {
        @JvmStatic
        fun default() = BadgedButton()
    }
}
