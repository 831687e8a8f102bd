/*
 * Holds the settings of the review screen's bottom bar: add, retake, crop, rotate and delete as
 * bar buttons, each with a title, an icon and an accessibility description, and submit as a button
 * with a filled background. A JSON object becomes a map and each key is parsed by the matching
 * button type's map constructor; toJson writes the same six keys and clone clones each button.
 * Parcelling comes from @Parcelize, while the map constructor, toJson and clone name every button
 * by hand, so a new button has to be added in all three to be parsed, written and copied.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The buttons of the review screen's bottom bar.
 */
@Parcelize
data class ReviewBottomBarConfiguration(
    var addButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?reviewScreenAddButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewAddButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var retakeButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?reviewScreenRetakeButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewRetakeButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var cropButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?reviewScreenCropButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewCropButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var rotateButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?reviewScreenRotateButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewRotateButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var deleteButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?reviewScreenDeleteButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewDeleteButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var submitButton: ButtonConfiguration = ButtonConfiguration(text = "?reviewScreenSubmitButtonTitle", accessibilityDescription = "?accessibilityDescriptionReviewSubmitButton", background = BackgroundStyle(fillColor = GalleroColor("?sbColorSurface", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnSurface", false))),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        addButton = if (source.containsKey("addButton")) BarButtonConfiguration(source["addButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?reviewScreenAddButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewAddButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        retakeButton = if (source.containsKey("retakeButton")) BarButtonConfiguration(source["retakeButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?reviewScreenRetakeButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewRetakeButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        cropButton = if (source.containsKey("cropButton")) BarButtonConfiguration(source["cropButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?reviewScreenCropButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewCropButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        rotateButton = if (source.containsKey("rotateButton")) BarButtonConfiguration(source["rotateButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?reviewScreenRotateButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewRotateButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        deleteButton = if (source.containsKey("deleteButton")) BarButtonConfiguration(source["deleteButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?reviewScreenDeleteButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionReviewDeleteButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        submitButton = if (source.containsKey("submitButton")) ButtonConfiguration(source["submitButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?reviewScreenSubmitButtonTitle", accessibilityDescription = "?accessibilityDescriptionReviewSubmitButton", background = BackgroundStyle(fillColor = GalleroColor("?sbColorSurface", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnSurface", false))),
    )

    // Goes through toMap into the map constructor, so JSON keys and fallbacks are the same as for
    // a map.
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // The five bar buttons share one shape and are read back by BarButtonConfiguration's map
        // constructor; the same config is passed to each so they are written alike.
        put("addButton", addButton.toJson(config))
        // Retake, crop and rotate default to the same ?sbColorOnPrimary colour for title and icon
        // as add and delete; only their texts and accessibility descriptions differ.
        put("retakeButton", retakeButton.toJson(config))
        // Each bar button is written as a nested object, not flattened, matching the map
        // constructor's cast of each key to Map.
        put("cropButton", cropButton.toJson(config))
        put("rotateButton", rotateButton.toJson(config))
        // A present key replaces the whole default button: a parsed deleteButton map that leaves
        // out the title gets whatever BarButtonConfiguration's map constructor falls back to, not
        // the ?reviewScreenDeleteButtonTitle default text.
        put("deleteButton", deleteButton.toJson(config))
        // submitButton is the one ButtonConfiguration here, with text, background and foreground
        // instead of title and icon, so its JSON is read back by ButtonConfiguration and not by
        // BarButtonConfiguration.
        put("submitButton", submitButton.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): ReviewBottomBarConfiguration = ReviewBottomBarConfiguration(
        addButton = addButton.clone(),
        retakeButton = retakeButton.clone(),
        cropButton = cropButton.clone(),
        rotateButton = rotateButton.clone(),
        deleteButton = deleteButton.clone(),
        submitButton = submitButton.clone(),
    )

    companion object {
        // Lets Java call default() as a static method; it returns the same as the no-argument
        // constructor.
        @JvmStatic
        fun default() = ReviewBottomBarConfiguration()
    }
}
