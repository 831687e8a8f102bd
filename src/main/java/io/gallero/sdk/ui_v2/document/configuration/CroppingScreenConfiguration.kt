/*
 * Describes how the cropping screen looks: its background, top bar title and two top bar buttons,
 * the nested bottom bar, and the colours of the crop polygon, its handles and its magnetic line.
 * Parsing runs JSONObject → toMap → map constructor. Colour keys are read as plain strings and
 * wrapped in GalleroColor, while nested keys are handed to the map constructors of StyledText,
 * ButtonConfiguration and CroppingBottomBar. toJson mirrors this key by key, and clone rebuilds
 * every member. Defaults appear both in the parameter list and in the map constructor's else
 * branches, and the two must be kept equal.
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
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The cropping screen, where the polygon of a page is moved, the page rotated and the crop saved.
 */
@Parcelize
data class CroppingScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var topBarTitle: StyledText = StyledText(text = "?croppingScreenTitle", color = GalleroColor("?sbColorOnPrimary", false)),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(text = "?croppingTopBarCancelButtonTitle", accessibilityDescription = "?accessibilityDescriptionCroppingTopBarCancelButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var topBarConfirmButton: ButtonConfiguration = ButtonConfiguration(text = "?croppingTopBarConfirmButtonTitle", accessibilityDescription = "?accessibilityDescriptionCroppingTopBarConfirmButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    var bottomBar: CroppingBottomBar = CroppingBottomBar(),
    var croppingHandlerColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var croppingPolygonColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var croppingPolygonMagneticLineColor: GalleroColor = GalleroColor("?sbColorSurface", false),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        topBarTitle = if (source.containsKey("topBarTitle")) StyledText(source["topBarTitle"] as Map<String, Any?>) else StyledText(text = "?croppingScreenTitle", color = GalleroColor("?sbColorOnPrimary", false)),
        topBarBackButton = if (source.containsKey("topBarBackButton")) ButtonConfiguration(source["topBarBackButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?croppingTopBarCancelButtonTitle", accessibilityDescription = "?accessibilityDescriptionCroppingTopBarCancelButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        topBarConfirmButton = if (source.containsKey("topBarConfirmButton")) ButtonConfiguration(source["topBarConfirmButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?croppingTopBarConfirmButtonTitle", accessibilityDescription = "?accessibilityDescriptionCroppingTopBarConfirmButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        bottomBar = if (source.containsKey("bottomBar")) CroppingBottomBar(source["bottomBar"] as Map<String, Any?>) else CroppingBottomBar(),
        croppingHandlerColor = if (source.containsKey("croppingHandlerColor")) GalleroColor(source["croppingHandlerColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        croppingPolygonColor = if (source.containsKey("croppingPolygonColor")) GalleroColor(source["croppingPolygonColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        croppingPolygonMagneticLineColor = if (source.containsKey("croppingPolygonMagneticLineColor")) GalleroColor(source["croppingPolygonMagneticLineColor"] as String, false) else GalleroColor("?sbColorSurface", false),
    )

    /**
     * Same parsing as the map constructor. A present key with a value of the wrong type, for
     * example a number under "backgroundColor", fails the cast instead of falling back to the
     * default. A null under a present key does not fall back either, since only key presence is
     * checked.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Colours are written with the no-argument toJson, while nested configurations get the
        // caller's config. The map constructor casts a colour key back to String, so the JSON form
        // of GalleroColor has to stay a string for this output to parse again.
        put("backgroundColor", backgroundColor.toJson())
        put("topBarTitle", topBarTitle.toJson(config))
        put("topBarBackButton", topBarBackButton.toJson(config))
        put("topBarConfirmButton", topBarConfirmButton.toJson(config))
        // CroppingBottomBar writes its three buttons under the keys its own map constructor reads,
        // so this nested object parses back through the bottomBar branch of the map constructor.
        put("bottomBar", bottomBar.toJson(config))
        // The handle, polygon and magnetic line colours share one default but are separate keys.
        // Setting one of them in JSON leaves the other two at that default.
        put("croppingHandlerColor", croppingHandlerColor.toJson())
        put("croppingPolygonColor", croppingPolygonColor.toJson())
        put("croppingPolygonMagneticLineColor", croppingPolygonMagneticLineColor.toJson())
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): CroppingScreenConfiguration = CroppingScreenConfiguration(
        backgroundColor = GalleroColor(backgroundColor.value),
        topBarTitle = topBarTitle.clone(),
        topBarBackButton = topBarBackButton.clone(),
        topBarConfirmButton = topBarConfirmButton.clone(),
        bottomBar = bottomBar.clone(),
        croppingHandlerColor = GalleroColor(croppingHandlerColor.value),
        croppingPolygonColor = GalleroColor(croppingPolygonColor.value),
        croppingPolygonMagneticLineColor = GalleroColor(croppingPolygonMagneticLineColor.value),
    )

    companion object {
        @JvmStatic
        fun default() = CroppingScreenConfiguration()
    }
}
