/*
 * Holds an alert's look as nested configurations and converts it to and from JSON and into copies.
 * The map constructor builds each part from its own sub-map or, when the key is absent, from a
 * default whose colours are "?sbColor…" references rather than codes. toJson nests each part's own
 * toJson output under the same key, and clone asks each nested part for its own clone. Only the
 * title, the subtitle and the three buttons receive the config argument; the three colours are
 * written without it.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * An alert a screen shows: title, subtitle, its colours and up to three buttons. The action button
 * stacks the buttons vertically when visible.
 */
@Parcelize
data class GalleroAlertDialog(
    var title: StyledText = StyledText(color = GalleroColor("?sbColorOnSurface", false)),
    var subtitle: StyledText = StyledText(color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var okButton: ButtonConfiguration = ButtonConfiguration(background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var actionButton: ButtonConfiguration = ButtonConfiguration(visible = false, foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false))),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false))),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = if (source.containsKey("subtitle")) StyledText(source["subtitle"] as Map<String, Any?>) else StyledText(color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        sheetColor = if (source.containsKey("sheetColor")) GalleroColor(source["sheetColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        modalOverlayColor = if (source.containsKey("modalOverlayColor")) GalleroColor(source["modalOverlayColor"] as String, false) else GalleroColor("?sbColorModalOverlay", false),
        dividerColor = if (source.containsKey("dividerColor")) GalleroColor(source["dividerColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        okButton = if (source.containsKey("okButton")) ButtonConfiguration(source["okButton"] as Map<String, Any?>) else ButtonConfiguration(background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        actionButton = if (source.containsKey("actionButton")) ButtonConfiguration(source["actionButton"] as Map<String, Any?>) else ButtonConfiguration(visible = false, foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false))),
        cancelButton = if (source.containsKey("cancelButton")) ButtonConfiguration(source["cancelButton"] as Map<String, Any?>) else ButtonConfiguration(foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false))),
    )

    /**
     * Passes through toMap to the map constructor, whose casts need every nested part as a Map and
     * every colour as a String. A value of another type, or a present key that holds null, throws
     * rather than falling back to the default.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("title", title.toJson(config))
        put("subtitle", subtitle.toJson(config))
        put("sheetColor", sheetColor.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("dividerColor", dividerColor.toJson())
        // Written in full, so parsing the output rebuilds this button as it is. A hand-written
        // "okButton" entry instead replaces the whole default: {"okButton": {}} gives a
        // ButtonConfiguration built from an empty map, which lacks the primary-coloured background
        // and on-primary foreground that the default here sets.
        put("okButton", okButton.toJson(config))
        // Written even while hidden, so the output always carries all eight keys and parsing it
        // never falls back to a default.
        put("actionButton", actionButton.toJson(config))
        put("cancelButton", cancelButton.toJson(config))
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): GalleroAlertDialog = GalleroAlertDialog(
        title = title.clone(),
        subtitle = subtitle.clone(),
        sheetColor = GalleroColor(sheetColor.value),
        modalOverlayColor = GalleroColor(modalOverlayColor.value),
        dividerColor = GalleroColor(dividerColor.value),
        okButton = okButton.clone(),
        actionButton = actionButton.clone(),
        cancelButton = cancelButton.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = GalleroAlertDialog()
    }
}
