package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A small counter badge: whether it is shown, its background and its text colour.
 */
@Parcelize
data class BadgeStyle(
    var visible: Boolean = true,
    var background: BackgroundStyle = BackgroundStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false)),
    var foregroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false)),
        foregroundColor = if (source.containsKey("foregroundColor")) GalleroColor(source["foregroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("background", background.toJson(config))
        put("foregroundColor", foregroundColor.toJson())
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): BadgeStyle = BadgeStyle(
        visible = visible,
        background = background.clone(),
        foregroundColor = GalleroColor(foregroundColor.value),
    )

    companion object {
        @JvmStatic
        fun default() = BadgeStyle()
    }
}
