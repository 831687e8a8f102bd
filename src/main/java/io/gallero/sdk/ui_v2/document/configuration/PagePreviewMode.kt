/*
 * Configures a preview button that shows a page count, with an accessibility text, an image
 * placeholder color and a page-counter badge. Values come from the constructor defaults, from a
 * map, or from JSON converted to a map. The map path uses the same defaults for each missing key.
 * toJson writes every field along with _type, and clone builds a copy that has its own color and
 * badge.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class PagePreviewMode(
    var accessibilityDescription: String = "?accessibilityDescriptionCameraPreviewButton",
    var imagePlaceholderColor: GalleroColor = GalleroColor("?sbColorOnSurfaceVariant", false),
    var pageCounter: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorSurface", false),
        ),
        GalleroColor("?sbColorPrimary", false)
    )
) : PreviewButton(), Parcelable {
    override val _type: String = "PagePreviewMode"

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())
    /**
     * Each key is checked with containsKey, so an absent key takes the default and a present null
     * fails its cast. imagePlaceholderColor is read as a bare color string, and pageCounter is
     * read as a nested map handed to BadgeStyle.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>): this(
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) source["accessibilityDescription"] as String else "?accessibilityDescriptionCameraPreviewButton",
        imagePlaceholderColor = if (source.containsKey("imagePlaceholderColor")) GalleroColor(source["imagePlaceholderColor"] as String, false) else GalleroColor("?sbColorOnSurfaceVariant", false),
        pageCounter = if (source.containsKey("pageCounter")) BadgeStyle(source["pageCounter"] as Map<String, Any?>) else BadgeStyle(
            visible = true,
            background = BackgroundStyle(
                GalleroColor("?sbColorSurface", false),
                GalleroColor("?sbColorSurface", false),
            ),
            GalleroColor("?sbColorPrimary", false)
        )
    )

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().also { map ->
        map.put("_type",_type)
        map.put("accessibilityDescription",accessibilityDescription)
        // The color is serialized without config, while the badge is given it.
        map.put("imagePlaceholderColor",imagePlaceholderColor.toJson())
        map.put("pageCounter",pageCounter.toJson(config))
    }

    companion object {
        @JvmStatic
        fun default() = PagePreviewMode()
    }

    /**
     * The color is rebuilt from its value alone and the badge from its own clone. The description
     * string is shared because Kotlin strings are immutable.
     */
    override fun clone(): PagePreviewMode =
        PagePreviewMode(
            accessibilityDescription,
            GalleroColor(imagePlaceholderColor.value),
            pageCounter.clone()
        )

}
