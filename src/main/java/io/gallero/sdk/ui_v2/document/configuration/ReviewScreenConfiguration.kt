/*
 * Holds every setting of the review screen as one mutable, parcelable data class that can be built
 * three ways: from defaults, from a string-keyed map, or from a JSONObject that is first turned
 * into such a map. toJson and the map constructor mirror each other key for key. Nested settings
 * such as the more menu, zoom overlay and bottom bar each bring their own map constructor,
 * toJson(config) and clone, so parsing, writing and copying all recurse through the same tree.
 * Each default is spelled out twice, in the primary constructor and in the map constructor's else
 * branches. A default changed in one place must be changed in the other, or the Kotlin and map
 * paths give different screens.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The review screen, where the scanned pages are looked through, zoomed, rotated, cropped,
 * retaken, deleted or reordered before the document is submitted; [enabled] false submits right
 * after scanning.
 */
@Parcelize
data class ReviewScreenConfiguration(
    var enabled: Boolean = true,
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var topBarTitle: StyledText = StyledText(text = "?reviewScreenTitle", color = GalleroColor("?sbColorOnPrimary", false)),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(text = "?reviewTopBarBackButtonTitle", accessibilityDescription = "?accessibilityDescriptionReviewTopBarBackButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var topBarMoreButton: IconButton = IconButton(color = GalleroColor("?sbColorOnPrimary", false), accessibilityDescription = "?accessibilityDescriptionReviewTopBarMoreButton"),
    var morePopup: ReviewMorePopupMenu = ReviewMorePopupMenu(),
    var pageCounter: UserGuidanceConfiguration = UserGuidanceConfiguration(title = StyledText(text = "?reviewScreenPageCount", color = GalleroColor("?sbColorOnPrimary", false))),
    var switchPreviousPageButton: IconButton = IconButton(color = GalleroColor("?sbColorOnSurface", false), accessibilityDescription = "?accessibilityDescriptionReviewPreviousPageButton"),
    var switchNextPageButton: IconButton = IconButton(color = GalleroColor("?sbColorOnSurface", false), accessibilityDescription = "?accessibilityDescriptionReviewNextPageButton"),
    var zoomButton: RoundButton = RoundButton(accessibilityDescription = "?accessibilityDescriptionReviewZoomButton"),
    var zoomOverlay: ZoomOverlay = ZoomOverlay(),
    var bottomBar: ReviewBottomBarConfiguration = ReviewBottomBarConfiguration(),
    var deletePageAlertDialog: GalleroAlertDialog = GalleroAlertDialog(title = StyledText(text = "?reviewDeletePageAlertTitle", color = GalleroColor("?sbColorOnSurface", false)), subtitle = StyledText(text = "?reviewDeletePageAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false))),
    var deleteAllPagesAlertDialog: GalleroAlertDialog = GalleroAlertDialog(title = StyledText(text = "?reviewDeleteAllPagesAlertTitle", color = GalleroColor("?sbColorOnSurface", false)), subtitle = StyledText(text = "?reviewDeleteAllPagesAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false))),
    var showLastPageWhenAdding: Boolean = true,
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        topBarTitle = if (source.containsKey("topBarTitle")) StyledText(source["topBarTitle"] as Map<String, Any?>) else StyledText(text = "?reviewScreenTitle", color = GalleroColor("?sbColorOnPrimary", false)),
        topBarBackButton = if (source.containsKey("topBarBackButton")) ButtonConfiguration(source["topBarBackButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?reviewTopBarBackButtonTitle", accessibilityDescription = "?accessibilityDescriptionReviewTopBarBackButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        topBarMoreButton = if (source.containsKey("topBarMoreButton")) IconButton(source["topBarMoreButton"] as Map<String, Any?>) else IconButton(color = GalleroColor("?sbColorOnPrimary", false), accessibilityDescription = "?accessibilityDescriptionReviewTopBarMoreButton"),
        morePopup = if (source.containsKey("morePopup")) ReviewMorePopupMenu(source["morePopup"] as Map<String, Any?>) else ReviewMorePopupMenu(),
        pageCounter = if (source.containsKey("pageCounter")) UserGuidanceConfiguration(source["pageCounter"] as Map<String, Any?>) else UserGuidanceConfiguration(title = StyledText(text = "?reviewScreenPageCount", color = GalleroColor("?sbColorOnPrimary", false))),
        switchPreviousPageButton = if (source.containsKey("switchPreviousPageButton")) IconButton(source["switchPreviousPageButton"] as Map<String, Any?>) else IconButton(color = GalleroColor("?sbColorOnSurface", false), accessibilityDescription = "?accessibilityDescriptionReviewPreviousPageButton"),
        switchNextPageButton = if (source.containsKey("switchNextPageButton")) IconButton(source["switchNextPageButton"] as Map<String, Any?>) else IconButton(color = GalleroColor("?sbColorOnSurface", false), accessibilityDescription = "?accessibilityDescriptionReviewNextPageButton"),
        zoomButton = if (source.containsKey("zoomButton")) RoundButton(source["zoomButton"] as Map<String, Any?>) else RoundButton(accessibilityDescription = "?accessibilityDescriptionReviewZoomButton"),
        zoomOverlay = if (source.containsKey("zoomOverlay")) ZoomOverlay(source["zoomOverlay"] as Map<String, Any?>) else ZoomOverlay(),
        bottomBar = if (source.containsKey("bottomBar")) ReviewBottomBarConfiguration(source["bottomBar"] as Map<String, Any?>) else ReviewBottomBarConfiguration(),
        deletePageAlertDialog = if (source.containsKey("deletePageAlertDialog")) GalleroAlertDialog(source["deletePageAlertDialog"] as Map<String, Any?>) else GalleroAlertDialog(title = StyledText(text = "?reviewDeletePageAlertTitle", color = GalleroColor("?sbColorOnSurface", false)), subtitle = StyledText(text = "?reviewDeletePageAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false))),
        deleteAllPagesAlertDialog = if (source.containsKey("deleteAllPagesAlertDialog")) GalleroAlertDialog(source["deleteAllPagesAlertDialog"] as Map<String, Any?>) else GalleroAlertDialog(title = StyledText(text = "?reviewDeleteAllPagesAlertTitle", color = GalleroColor("?sbColorOnSurface", false)), subtitle = StyledText(text = "?reviewDeleteAllPagesAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false))),
        showLastPageWhenAdding = if (source.containsKey("showLastPageWhenAdding")) source["showLastPageWhenAdding"] as Boolean else true,
    )

    // Goes through toMap and then the map constructor, so JSON input gets the same key fallbacks
    // and casts. Nested values are cast to Map<String, Any?>, so this works only as far as toMap
    // hands nested JSON objects over as maps.
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Written as a plain Boolean because the map constructor reads it back with as Boolean.
        // For example, {"enabled": false} parses to enabled = false, while a string "false" under
        // this key would make the cast throw.
        put("enabled", enabled)
        // The colour is the only nested value written without the config. The map constructor
        // reads this key back as a String and wraps it in a new GalleroColor, so whatever the
        // colour's toJson yields here has to be that string form.
        put("backgroundColor", backgroundColor.toJson())
        // Every nested toJson gets the same config, so one ToJsonConfiguration governs the output
        // of the whole tree rather than just this level.
        put("topBarTitle", topBarTitle.toJson(config))
        put("topBarBackButton", topBarBackButton.toJson(config))
        put("topBarMoreButton", topBarMoreButton.toJson(config))
        // The menu writes its own colour and its two items under the keys its own map constructor
        // reads. On parsing, the whole "morePopup" object replaces the default menu, and keys
        // missing inside it fall back to the menu's defaults.
        put("morePopup", morePopup.toJson(config))
        put("pageCounter", pageCounter.toJson(config))
        put("switchPreviousPageButton", switchPreviousPageButton.toJson(config))
        put("switchNextPageButton", switchNextPageButton.toJson(config))
        put("zoomButton", zoomButton.toJson(config))
        put("zoomOverlay", zoomOverlay.toJson(config))
        // As with the other nested objects, a present "bottomBar" key replaces the default bottom
        // bar as a whole. Only keys missing inside that nested object fall back to its defaults.
        put("bottomBar", bottomBar.toJson(config))
        put("deletePageAlertDialog", deletePageAlertDialog.toJson(config))
        put("deleteAllPagesAlertDialog", deleteAllPagesAlertDialog.toJson(config))
        // Written as a plain Boolean, like enabled, so the as Boolean cast in the map constructor
        // accepts it when the JSON is read back.
        put("showLastPageWhenAdding", showLastPageWhenAdding)
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): ReviewScreenConfiguration = ReviewScreenConfiguration(
        enabled = enabled,
        backgroundColor = GalleroColor(backgroundColor.value),
        topBarTitle = topBarTitle.clone(),
        topBarBackButton = topBarBackButton.clone(),
        topBarMoreButton = topBarMoreButton.clone(),
        morePopup = morePopup.clone(),
        pageCounter = pageCounter.clone(),
        switchPreviousPageButton = switchPreviousPageButton.clone(),
        switchNextPageButton = switchNextPageButton.clone(),
        zoomButton = zoomButton.clone(),
        zoomOverlay = zoomOverlay.clone(),
        bottomBar = bottomBar.clone(),
        deletePageAlertDialog = deletePageAlertDialog.clone(),
        deleteAllPagesAlertDialog = deleteAllPagesAlertDialog.clone(),
        showLastPageWhenAdding = showLastPageWhenAdding,
    )

    // default() builds a fresh instance on each call. Because every field is a var, changes made
    // to one returned configuration never reach another.
    companion object {
        // Lets Java callers write ReviewScreenConfiguration.default() instead of going through
        // Companion.
        @JvmStatic
        fun default() = ReviewScreenConfiguration()
    }
}
