package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * An icon-only button, e.g. the top bar button that opens a screen's introduction.
 */
@Parcelize
data class IconButton(
    var visible: Boolean = true,
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
    var accessibilityDescription: String = "",
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        color = if (source.containsKey("color")) GalleroColor(source["color"] as String, false) else GalleroColor("#FFFFFF", false),
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("color", color.toJson())
        put("accessibilityDescription", accessibilityDescription)
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): IconButton = IconButton(
        visible = visible,
        color = GalleroColor(color.value),
        accessibilityDescription = accessibilityDescription,
    )

    companion object {
        @JvmStatic
        fun default() = IconButton()
    }
}
