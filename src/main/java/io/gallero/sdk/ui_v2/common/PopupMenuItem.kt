package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * One entry of a popup menu: its title, what screen readers say, and its icon.
 */
@Parcelize
data class PopupMenuItem(
    var title: StyledText = StyledText(color = GalleroColor("?sbColorOnSurface", false)),
    var accessibilityDescription: String = "",
    var icon: IconStyle = IconStyle(color = GalleroColor("?sbColorOnSurface", false)),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(color = GalleroColor("?sbColorOnSurface", false)),
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        icon = if (source.containsKey("icon")) IconStyle(source["icon"] as Map<String, Any?>) else IconStyle(color = GalleroColor("?sbColorOnSurface", false)),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("title", title.toJson(config))
        put("accessibilityDescription", accessibilityDescription)
        put("icon", icon.toJson(config))
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): PopupMenuItem = PopupMenuItem(
        title = title.clone(),
        accessibilityDescription = accessibilityDescription,
        icon = icon.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = PopupMenuItem()
    }
}
