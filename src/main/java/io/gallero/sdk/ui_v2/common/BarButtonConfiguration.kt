package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

@kotlinx.parcelize.Parcelize
data class BarButtonConfiguration(
    var visible: Boolean = true,
    var title: StyledText = StyledText(),
    var accessibilityDescription: String = "",
    var background: BackgroundStyle = BackgroundStyle(),
    var icon: IconStyle = IconStyle()
) : Parcelable {

    // Missing keys fall back to the defaults; present keys must hold non-null values of the expected type.
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("visible")) source["visible"] as Boolean else true,
        if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(),
        if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "",
        if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(),
        if (source.containsKey("icon")) IconStyle(source["icon"] as Map<String, Any?>) else IconStyle()
    )

    /**
     * The JSONObject is turned into a map first, so the same defaults and type rules apply.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Every field is written, defaults included, under the keys the map constructor reads, so the
     * output can be parsed back.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("visible", visible)
        json.put("title", title.toJson(config))
        json.put("accessibilityDescription", accessibilityDescription)
        json.put("background", background.toJson(config))
        json.put("icon", icon.toJson(config))
        return json
    }

    /**
     * Nested styles go through their own clone rather than being shared by reference; the
     * Boolean and String need no copy because they are immutable.
     */
    fun clone(): BarButtonConfiguration = BarButtonConfiguration(
        visible,
        title.clone(),
        accessibilityDescription,
        background.clone(),
        icon.clone()
    )

    companion object {
        @JvmStatic
        fun default() = BarButtonConfiguration()
    }
}
