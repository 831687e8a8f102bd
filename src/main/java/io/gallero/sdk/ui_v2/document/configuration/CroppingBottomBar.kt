/*
 * Holds the three button configurations of a cropping bottom bar and moves them between JSON, maps
 * and parcels. Input travels JSONObject → toMap → map constructor, which parses each present
 * button key with BarButtonConfiguration's own map constructor and otherwise builds the same
 * default the primary constructor uses. toJson walks the other way, and clone copies each button
 * through its own clone. The default titles and descriptions are "?name" texts naming properties
 * of DocumentScannerTextLocalization. Each default is written twice, in the parameter list and in
 * the map constructor's else branch, so a changed default must change in both places.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The buttons of the cropping screen's bottom bar: detect the document again, reset to the full
 * image, rotate.
 */
@Parcelize
data class CroppingBottomBar(
    var detectButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?croppingDetectButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionCroppingDetectButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var resetButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?croppingResetButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionCroppingResetButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var rotateButton: BarButtonConfiguration = BarButtonConfiguration(title = StyledText(text = "?croppingRotateButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionCroppingRotateButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        detectButton = if (source.containsKey("detectButton")) BarButtonConfiguration(source["detectButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?croppingDetectButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionCroppingDetectButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        resetButton = if (source.containsKey("resetButton")) BarButtonConfiguration(source["resetButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?croppingResetButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionCroppingResetButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        rotateButton = if (source.containsKey("rotateButton")) BarButtonConfiguration(source["rotateButton"] as Map<String, Any?>) else BarButtonConfiguration(title = StyledText(text = "?croppingRotateButtonTitle", color = GalleroColor("?sbColorOnPrimary", false)), accessibilityDescription = "?accessibilityDescriptionCroppingRotateButton", icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    )

    /**
     * Delegates to the map constructor, so the same fallback and cast rules apply. A button given
     * as a nested JSON object only passes if toMap hands it over as a Map, because the map
     * constructor casts each button value to Map.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Each button serializes itself with the caller's config, so those options also reach the
        // nested title and icon. The three keys must stay equal to the ones the map constructor
        // tests with containsKey; otherwise a round trip silently resets that button to its
        // default.
        put("detectButton", detectButton.toJson(config))
        put("resetButton", resetButton.toJson(config))
        put("rotateButton", rotateButton.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): CroppingBottomBar = CroppingBottomBar(
        detectButton = detectButton.clone(),
        resetButton = resetButton.clone(),
        rotateButton = rotateButton.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = CroppingBottomBar()
    }
}
