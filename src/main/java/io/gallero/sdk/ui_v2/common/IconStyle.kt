package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * An icon's look: whether it is shown and its tint.
 */
@Parcelize
data class IconStyle(
    var visible: Boolean = true,
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        color = if (source.containsKey("color")) GalleroColor(source["color"] as String, false) else GalleroColor("#FFFFFF", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("color", color.toJson())
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): IconStyle = IconStyle(
        visible = visible,
        color = GalleroColor(color.value),
    )

    companion object {
        @JvmStatic
        fun default() = IconStyle()
    }
}
