package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A hint shown over the camera, e.g. telling the user what to point the camera at.
 */
@Parcelize
data class UserGuidanceConfiguration(
    var visible: Boolean = true,
    var title: StyledText = StyledText(color = GalleroColor("?sbColorOnPrimary", false)),
    var background: BackgroundStyle = BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false)),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(color = GalleroColor("?sbColorOnPrimary", false)),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false)),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("title", title.toJson(config))
        put("background", background.toJson(config))
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): UserGuidanceConfiguration = UserGuidanceConfiguration(
        visible = visible,
        title = title.clone(),
        background = background.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = UserGuidanceConfiguration()
    }
}
