package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The look of a button's content: whether its icon shows, the colour of its icon and text, and
 * whether the text casts a shadow.
 */
@Parcelize
data class ForegroundStyle(
    var iconVisible: Boolean = true,
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
    var useShadow: Boolean = false,
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        iconVisible = if (source.containsKey("iconVisible")) source["iconVisible"] as Boolean else true,
        color = if (source.containsKey("color")) GalleroColor(source["color"] as String, false) else GalleroColor("#FFFFFF", false),
        useShadow = if (source.containsKey("useShadow")) source["useShadow"] as Boolean else false,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("iconVisible", iconVisible)
        put("color", color.toJson())
        put("useShadow", useShadow)
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): ForegroundStyle = ForegroundStyle(
        iconVisible = iconVisible,
        color = GalleroColor(color.value),
        useShadow = useShadow,
    )

    companion object {
        @JvmStatic
        fun default() = ForegroundStyle()
    }
}
