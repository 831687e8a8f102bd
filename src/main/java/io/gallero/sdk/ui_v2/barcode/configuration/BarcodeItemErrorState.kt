/*
 * Describes an error screen as a styled title and subtitle plus retry and cancel button settings,
 * with preset texts and theme color references as defaults. Instances come from the primary
 * constructor, a map or a JSONObject. The JSON path turns the object into a map first, and any key
 * missing from the map falls back to the same presets. toJson writes the same four keys that the
 * map constructor reads, so its output can be read back in.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Stores styling information for the error state displayed after the mapping operation.
 */
@Parcelize
data class BarcodeItemErrorState(
    /**
     * Text of the title.
     */
    var title: StyledText = StyledText(
        text = "Connection Error!",
        color = GalleroColor("?sbColorOnSurface")
    ),

    /**
     * Text of the subtitle.
     */
    var subtitle: StyledText = StyledText(
        text = "There was an issue and the data requested was not fetched. " +
          "You could try again or discard this result to start a new scan.",
        color = GalleroColor("?sbColorOnSurfaceVariant")
    ),

    /**
     * Button "Retry".
     */
    var retryButton: ButtonConfiguration = ButtonConfiguration(),

    /**
     * Button "Cancel".
     */
    var cancelButton: ButtonConfiguration = ButtonConfiguration()
) : Parcelable {

    companion object {
        @JvmStatic
        fun default(): BarcodeItemErrorState = BarcodeItemErrorState()
    }

    /**
     * A key that is present must hold a nested map, or the cast throws. The defaults here repeat
     * those of the primary constructor, so any change to them must be made in both places.
     */
    constructor(source: Map<String, Any?>) : this(
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(
            text = "Connection Error!",
            color = GalleroColor("?sbColorOnSurface")
        ),
        subtitle = if (source.containsKey("subtitle")) StyledText(source["subtitle"] as Map<String, Any?>) else StyledText(
            text = "There was an issue and the data requested was not fetched. " +
              "You could try again or discard this result to start a new scan.",
            color = GalleroColor("?sbColorOnSurfaceVariant")
        ),
        retryButton = if (source.containsKey("retryButton")) ButtonConfiguration(source["retryButton"] as Map<String, Any?>) else ButtonConfiguration(),
        cancelButton = if (source.containsKey("cancelButton")) ButtonConfiguration(source["cancelButton"] as Map<String, Any?>) else ButtonConfiguration(),
    )

    constructor(json: JSONObject) : this(
        source = json.toMap(),
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("title", title.toJson(config))
        put("subtitle", subtitle.toJson(config))
        put("retryButton", retryButton.toJson(config))
        put("cancelButton", cancelButton.toJson(config))
    }

    /**
     * copy() alone is shallow, so each nested value is cloned as well to keep the two instances
     * independent.
     */
    fun clone(): BarcodeItemErrorState = copy(
        title = title.clone(),
        subtitle = subtitle.clone(),
        retryButton = retryButton.clone(),
        cancelButton = cancelButton.clone(),
    )

}
