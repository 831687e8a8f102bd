package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.PopupMenuItem
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The menu behind the review screen's "more" button: reorder the pages, or delete them all.
 */
@Parcelize
data class ReviewMorePopupMenu(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var reorderPages: PopupMenuItem = PopupMenuItem(title = StyledText(text = "?reviewScreenReorderPagesButtonTitle", color = GalleroColor("?sbColorOnSurface", false)), accessibilityDescription = "?accessibilityDescriptionReviewReorderPagesButton"),
    var deleteAll: PopupMenuItem = PopupMenuItem(title = StyledText(text = "?reviewScreenDeleteAllButtonTitle", color = GalleroColor("?sbColorOnSurface", false)), accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllButton"),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        reorderPages = if (source.containsKey("reorderPages")) PopupMenuItem(source["reorderPages"] as Map<String, Any?>) else PopupMenuItem(title = StyledText(text = "?reviewScreenReorderPagesButtonTitle", color = GalleroColor("?sbColorOnSurface", false)), accessibilityDescription = "?accessibilityDescriptionReviewReorderPagesButton"),
        deleteAll = if (source.containsKey("deleteAll")) PopupMenuItem(source["deleteAll"] as Map<String, Any?>) else PopupMenuItem(title = StyledText(text = "?reviewScreenDeleteAllButtonTitle", color = GalleroColor("?sbColorOnSurface", false)), accessibilityDescription = "?accessibilityDescriptionReviewDeleteAllButton"),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("backgroundColor", backgroundColor.toJson())
        put("reorderPages", reorderPages.toJson(config))
        put("deleteAll", deleteAll.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): ReviewMorePopupMenu = ReviewMorePopupMenu(
        backgroundColor = GalleroColor(backgroundColor.value),
        reorderPages = reorderPages.clone(),
        deleteAll = deleteAll.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = ReviewMorePopupMenu()
    }
}
