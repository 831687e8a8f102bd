package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A round icon button of the camera action bar, with its colours while off and while active (flash
 * on, front camera).
 */
@Parcelize
data class RoundButton(
    var visible: Boolean = true,
    var accessibilityDescription: String = "",
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceHigh", false),
    var foregroundColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
    var activeBackgroundColor: GalleroColor = GalleroColor("?sbColorWarning", false),
    var activeForegroundColor: GalleroColor = GalleroColor("#1C1B1F", false),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurfaceHigh", false),
        foregroundColor = if (source.containsKey("foregroundColor")) GalleroColor(source["foregroundColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
        activeBackgroundColor = if (source.containsKey("activeBackgroundColor")) GalleroColor(source["activeBackgroundColor"] as String, false) else GalleroColor("?sbColorWarning", false),
        activeForegroundColor = if (source.containsKey("activeForegroundColor")) GalleroColor(source["activeForegroundColor"] as String, false) else GalleroColor("#1C1B1F", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("accessibilityDescription", accessibilityDescription)
        put("backgroundColor", backgroundColor.toJson())
        put("foregroundColor", foregroundColor.toJson())
        put("activeBackgroundColor", activeBackgroundColor.toJson())
        put("activeForegroundColor", activeForegroundColor.toJson())
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): RoundButton = RoundButton(
        visible = visible,
        accessibilityDescription = accessibilityDescription,
        backgroundColor = GalleroColor(backgroundColor.value),
        foregroundColor = GalleroColor(foregroundColor.value),
        activeBackgroundColor = GalleroColor(activeBackgroundColor.value),
        activeForegroundColor = GalleroColor(activeForegroundColor.value),
    )

    companion object {
        @JvmStatic
        fun default() = RoundButton()
    }
}
