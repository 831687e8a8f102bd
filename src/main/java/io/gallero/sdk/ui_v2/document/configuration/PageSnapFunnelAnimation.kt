package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Snap feedback that shrinks the snapped page into the preview button over an overlay of
 * [overlayColor].
 */
@Parcelize
data class PageSnapFunnelAnimation(
    var overlayColor: GalleroColor = GalleroColor("?sbColorSurfaceHigh", false),
) : PageSnapFeedbackMode(), Parcelable {
    override val _type: String get() = "PageSnapFunnelAnimation"

    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        overlayColor = if (source.containsKey("overlayColor")) GalleroColor(source["overlayColor"] as String, false) else GalleroColor("?sbColorSurfaceHigh", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("overlayColor", overlayColor.toJson())
    }

    /** A deep copy: nested configurations and colours are copied too. */
    override fun clone(): PageSnapFunnelAnimation = PageSnapFunnelAnimation(
        overlayColor = GalleroColor(overlayColor.value),
    )

    companion object {
        @JvmStatic
        fun default() = PageSnapFunnelAnimation()
    }
}
