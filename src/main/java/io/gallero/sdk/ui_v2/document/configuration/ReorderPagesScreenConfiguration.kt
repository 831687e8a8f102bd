/*
 * Holds the settings of the reorder screen: its background colour, a top bar with title, back and
 * confirm buttons, a guidance text and the style of the page labels. A JSON object is turned into
 * a map and read key by key, each nested value parsed by its own type's map constructor; toJson
 * writes the same keys, and clone builds new colours and clones each nested object. Parcelling
 * comes from @Parcelize and follows the primary constructor's properties, but the map constructor,
 * toJson and clone list their fields by hand, so a new field has to be added to all three.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The reorder screen, where the pages are dragged into a new order.
 */
@Parcelize
data class ReorderPagesScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var topBarTitle: StyledText = StyledText(text = "?reorderPageTitle", color = GalleroColor("?sbColorOnPrimary", false)),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(text = "?reorderTopBarBackButtonTitle", accessibilityDescription = "?accessibilityDescriptionReorderTopBarBackButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var topBarConfirmButton: ButtonConfiguration = ButtonConfiguration(text = "?reorderTopBarConfirmButtonTitle", accessibilityDescription = "?accessibilityDescriptionReorderTopBarConfirmButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var guidance: UserGuidanceConfiguration = UserGuidanceConfiguration(title = StyledText(text = "?reorderPageGuidance", color = GalleroColor("?sbColorOnPrimary", false))),
    var pageTextStyle: StyledText = StyledText(text = "?reorderPageText", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        topBarTitle = if (source.containsKey("topBarTitle")) StyledText(source["topBarTitle"] as Map<String, Any?>) else StyledText(text = "?reorderPageTitle", color = GalleroColor("?sbColorOnPrimary", false)),
        topBarBackButton = if (source.containsKey("topBarBackButton")) ButtonConfiguration(source["topBarBackButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?reorderTopBarBackButtonTitle", accessibilityDescription = "?accessibilityDescriptionReorderTopBarBackButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        topBarConfirmButton = if (source.containsKey("topBarConfirmButton")) ButtonConfiguration(source["topBarConfirmButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?reorderTopBarConfirmButtonTitle", accessibilityDescription = "?accessibilityDescriptionReorderTopBarConfirmButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        guidance = if (source.containsKey("guidance")) UserGuidanceConfiguration(source["guidance"] as Map<String, Any?>) else UserGuidanceConfiguration(title = StyledText(text = "?reorderPageGuidance", color = GalleroColor("?sbColorOnPrimary", false))),
        pageTextStyle = if (source.containsKey("pageTextStyle")) StyledText(source["pageTextStyle"] as Map<String, Any?>) else StyledText(text = "?reorderPageText", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    )

    /**
     * Goes through toMap into the map constructor, so JSON keys and fallbacks are the same as for
     * a map.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // The colour is written through its own toJson without the config; the map constructor
        // reads this key back with a String cast and passes false as the second GalleroColor
        // argument.
        put("backgroundColor", backgroundColor.toJson())
        // The config is passed down to each nested object, so all of them are written under the
        // same settings.
        put("topBarTitle", topBarTitle.toJson(config))
        put("topBarBackButton", topBarBackButton.toJson(config))
        put("topBarConfirmButton", topBarConfirmButton.toJson(config))
        // The default guidance sets only its title; any other guidance setting comes from
        // UserGuidanceConfiguration's own defaults, and a parsed guidance map replaces that
        // default whole.
        put("guidance", guidance.toJson(config))
        // The page text style keeps its own text default; nested keys left out of a parsed
        // pageTextStyle map follow StyledText's map constructor, not this default.
        put("pageTextStyle", pageTextStyle.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): ReorderPagesScreenConfiguration = ReorderPagesScreenConfiguration(
        backgroundColor = GalleroColor(backgroundColor.value),
        topBarTitle = topBarTitle.clone(),
        topBarBackButton = topBarBackButton.clone(),
        topBarConfirmButton = topBarConfirmButton.clone(),
        guidance = guidance.clone(),
        pageTextStyle = pageTextStyle.clone(),
    )

    companion object {
        // Lets Java call default() as a static method; it returns the same as the no-argument
        // constructor.
        @JvmStatic
        fun default() = ReorderPagesScreenConfiguration()
    }
}
