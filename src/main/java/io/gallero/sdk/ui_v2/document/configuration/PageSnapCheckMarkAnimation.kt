package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Snap feedback that shows a check mark ([checkMarkColor] on [checkMarkBackgroundColor]) over an
 * overlay of [overlayColor].
 */
@Parcelize
data class PageSnapCheckMarkAnimation(
    var overlayColor: GalleroColor = GalleroColor("?sbColorSurfaceHigh", false),
    var checkMarkColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
    var checkMarkBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
) : PageSnapFeedbackMode(), Parcelable {
    override val _type: String get() = "PageSnapCheckMarkAnimation"

    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        overlayColor = if (source.containsKey("overlayColor")) GalleroColor(source["overlayColor"] as String, false) else GalleroColor("?sbColorSurfaceHigh", false),
        checkMarkColor = if (source.containsKey("checkMarkColor")) GalleroColor(source["checkMarkColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
        checkMarkBackgroundColor = if (source.containsKey("checkMarkBackgroundColor")) GalleroColor(source["checkMarkBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("overlayColor", overlayColor.toJson())
        put("checkMarkColor", checkMarkColor.toJson())
        put("checkMarkBackgroundColor", checkMarkBackgroundColor.toJson())
    }

    /** A deep copy: nested configurations and colours are copied too. */
    override fun clone(): PageSnapCheckMarkAnimation = PageSnapCheckMarkAnimation(
        overlayColor = GalleroColor(overlayColor.value),
        checkMarkColor = GalleroColor(checkMarkColor.value),
        checkMarkBackgroundColor = GalleroColor(checkMarkBackgroundColor.value),
    )

    companion object {
        @JvmStatic
        fun default() = PageSnapCheckMarkAnimation()
    }
}
