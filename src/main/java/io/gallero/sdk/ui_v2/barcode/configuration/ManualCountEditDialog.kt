/*
 * Holds the look and texts of the count-editing dialog that MultipleScanningMode and
 * FindAndPickScanningMode each carry. It converts them between a map, JSON and a deep copy, and
 * @Parcelize derives the parcel form from the primary constructor. The map constructor and toJson
 * use the same eight keys, and clone copies in constructor order.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Look and texts of the dialog in which the user types the count of a list entry (multiple
 * use case in counting mode, find and pick).
 */
@Parcelize
data class ManualCountEditDialog(
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var title: StyledText = StyledText(text = "Update count", color = GalleroColor("?sbColorOnSurface", false)),
    var info: StyledText = StyledText(
        text = "Adjust the number of items you scanned.",
        color = GalleroColor("?sbColorOnSurfaceVariant", false),
    ),
    var updateButton: ButtonConfiguration = ButtonConfiguration(visible = true, text = "Update"),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(visible = true, text = "Cancel"),
    var clearTextButton: IconStyle = IconStyle(visible = true, color = GalleroColor("?sbColorOnSurfaceVariant", false)),
) : Parcelable {

    /** Missing keys take the defaults; colours are read as RGBA strings. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Starts from the defaults set by this(). A key that is missing or mapped to null keeps
        // its default, and a value of the wrong type makes the cast throw.
        source["sheetColor"]?.let { sheetColor = GalleroColor(it as String, false) }
        source["dividerColor"]?.let { dividerColor = GalleroColor(it as String, false) }
        source["modalOverlayColor"]?.let { modalOverlayColor = GalleroColor(it as String, false) }
        // Texts, buttons and the clear icon arrive as nested maps; each given map replaces the
        // whole default object through its own map constructor rather than merging into it.
        source["title"]?.let { title = StyledText(it as Map<String, Any?>) }
        source["info"]?.let { info = StyledText(it as Map<String, Any?>) }
        source["updateButton"]?.let { updateButton = ButtonConfiguration(it as Map<String, Any?>) }
        source["cancelButton"]?.let { cancelButton = ButtonConfiguration(it as Map<String, Any?>) }
        source["clearTextButton"]?.let { clearTextButton = IconStyle(it as Map<String, Any?>) }
    }

    /**
     * Nested parts receive config, while the three colours use their own toJson without it; all
     * eight keys are always written.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("title", title.toJson(config))
        put("info", info.toJson(config))
        put("updateButton", updateButton.toJson(config))
        put("cancelButton", cancelButton.toJson(config))
        put("clearTextButton", clearTextButton.toJson(config))
    }

    /**
     * Arguments are positional in primary-constructor order. Colours are rebuilt from their value
     * with the one-argument constructor, and the other parts are copied through their own clone.
     */
    fun clone(): ManualCountEditDialog = ManualCountEditDialog(
        GalleroColor(sheetColor.value),
        GalleroColor(dividerColor.value),
        GalleroColor(modalOverlayColor.value),
        title.clone(),
        info.clone(),
        updateButton.clone(),
        cancelButton.clone(),
        clearTextButton.clone(),
    )
}
