package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The overlay a scanner screen shows for a moment after a scan: its message, icon colour,
 * background and how long it stays (ms).
 */
@Parcelize
data class ScanCompletionOverlay(
    var message: StyledText = StyledText(text = "?completionOverlaySuccessMessage", color = GalleroColor("?sbColorOnPrimary", false)),
    var iconColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
    var overlayBackgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceHigh", false),
    var timeout: Long = 1000L,
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        message = if (source.containsKey("message")) StyledText(source["message"] as Map<String, Any?>) else StyledText(text = "?completionOverlaySuccessMessage", color = GalleroColor("?sbColorOnPrimary", false)),
        iconColor = if (source.containsKey("iconColor")) GalleroColor(source["iconColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
        overlayBackgroundColor = if (source.containsKey("overlayBackgroundColor")) GalleroColor(source["overlayBackgroundColor"] as String, false) else GalleroColor("?sbColorSurfaceHigh", false),
        timeout = if (source.containsKey("timeout")) (source["timeout"] as Number).toLong() else 1000L,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("message", message.toJson(config))
        put("iconColor", iconColor.toJson())
        put("overlayBackgroundColor", overlayBackgroundColor.toJson())
        put("timeout", timeout)
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): ScanCompletionOverlay = ScanCompletionOverlay(
        message = message.clone(),
        iconColor = GalleroColor(iconColor.value),
        overlayBackgroundColor = GalleroColor(overlayBackgroundColor.value),
        timeout = timeout,
    )

    companion object {
        @JvmStatic
        fun default() = ScanCompletionOverlay()
    }
}
