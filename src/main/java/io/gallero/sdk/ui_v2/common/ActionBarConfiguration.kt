package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The camera action bar's buttons: flash, zoom and camera flip.
 */
@Parcelize
data class ActionBarConfiguration(
    var flashButton: RoundButton = RoundButton(accessibilityDescription = "?accessibilityDescriptionFlashButton"),
    var zoomButton: RoundButton = RoundButton(accessibilityDescription = "?accessibilityDescriptionZoomButton"),
    var flipCameraButton: RoundButton = RoundButton(accessibilityDescription = "?accessibilityDescriptionFlipCameraButton"),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        flashButton = if (source.containsKey("flashButton")) RoundButton(source["flashButton"] as Map<String, Any?>) else RoundButton(accessibilityDescription = "?accessibilityDescriptionFlashButton"),
        zoomButton = if (source.containsKey("zoomButton")) RoundButton(source["zoomButton"] as Map<String, Any?>) else RoundButton(accessibilityDescription = "?accessibilityDescriptionZoomButton"),
        flipCameraButton = if (source.containsKey("flipCameraButton")) RoundButton(source["flipCameraButton"] as Map<String, Any?>) else RoundButton(accessibilityDescription = "?accessibilityDescriptionFlipCameraButton"),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("flashButton", flashButton.toJson(config))
        put("zoomButton", zoomButton.toJson(config))
        put("flipCameraButton", flipCameraButton.toJson(config))
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): ActionBarConfiguration = ActionBarConfiguration(
        flashButton = flashButton.clone(),
        zoomButton = zoomButton.clone(),
        flipCameraButton = flipCameraButton.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = ActionBarConfiguration()
    }
}
