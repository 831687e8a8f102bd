package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class StyledText(
    /**
     * Whether the text is visible or not. Default is `true`.
     */
    var visible: Boolean = true,
    /**
     * The text to be displayed.
     */
    var text: String = "",
    /**
     * The color of the text. Default is `#FFFFFF`.
     */
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
    /**
     * Whether to use shadow or not. Default is `false`.
     */
    var useShadow: Boolean = false,
) : Parcelable {

    companion object {
        @JvmStatic
        fun default(): StyledText {
            return StyledText()
        }
    }

    /**
     * Colors from a map are read as RRGGBBAA (isArgb false), the same order toJson writes, so
     * alpha survives a round trip. Missing keys take the primary defaults.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        text = if (source.containsKey("text")) source["text"] as String else "",
        color = if (source.containsKey("color")) GalleroColor(source["color"] as String, false) else GalleroColor("#FFFFFF", false),
        useShadow = if (source.containsKey("useShadow")) source["useShadow"] as Boolean else false,
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject()
            .put("visible", visible)
            .put("text", text)
            .put("color", color.toJson())
            .put("useShadow", useShadow)

    fun clone(): StyledText {
        // Builds a new GalleroColor from the stored ARGB value, so the clone shares neither the
        // mutable color object nor its cached resolved color.
        return StyledText(
            visible = visible,
            text = text,
            color = GalleroColor(color.value),
            useShadow = useShadow,
        )
    }
}
