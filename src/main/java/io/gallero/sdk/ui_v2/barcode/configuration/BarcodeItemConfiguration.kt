/*
 * Styles the label card drawn beside a tracked code, with separate title, subtitle and background
 * for the selected and deselected states. The map constructor starts from the primary
 * constructor's defaults and overwrites only the keys it finds. toJson writes the same seven keys
 * back, and clone clones every nested text and style.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The label card the AR overlay draws next to a tracked code: whether it shows the code's image,
 * and texts and card style for the selected and the not selected state.
 */
@Parcelize
data class BarcodeItemConfiguration(
    var imageVisible: Boolean = true,
    var titleSelected: StyledText = StyledText(text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)),
    var subtitleSelected: StyledText = StyledText(text = "BARCODE_SUBTITLE", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var titleDeselected: StyledText = StyledText(text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)),
    var subtitleDeselected: StyledText = StyledText(text = "BARCODE_SUBTITLE", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var backgroundSelected: PolygonStyle = PolygonStyle(
        strokeColor = GalleroColor("?sbColorPositive", false),
        fillColor = GalleroColor("?sbColorPositive", false),
        strokeWidth = 1.0,
        cornerRadius = 5.0,
    ),
    var backgroundDeselected: PolygonStyle = PolygonStyle(
        strokeColor = GalleroColor("?sbColorSurface", false),
        fillColor = GalleroColor("?sbColorSurface", false),
        strokeWidth = 1.0,
        cornerRadius = 5.0,
    ),
) : Parcelable {

    /** Missing keys take the defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // let skips a key mapped to null just as it skips a missing one, so the default stays. A
        // value of the wrong type throws ClassCastException. For example, {imageVisible=false}
        // keeps every default text and style and only hides the image.
        source["imageVisible"]?.let { imageVisible = it as Boolean }
        // Nested maps go to the StyledText and PolygonStyle map constructors, which handle missing
        // keys inside them.
        source["titleSelected"]?.let { titleSelected = StyledText(it as Map<String, Any?>) }
        source["subtitleSelected"]?.let { subtitleSelected = StyledText(it as Map<String, Any?>) }
        source["titleDeselected"]?.let { titleDeselected = StyledText(it as Map<String, Any?>) }
        source["subtitleDeselected"]?.let { subtitleDeselected = StyledText(it as Map<String, Any?>) }
        source["backgroundSelected"]?.let { backgroundSelected = PolygonStyle(it as Map<String, Any?>) }
        source["backgroundDeselected"]?.let { backgroundDeselected = PolygonStyle(it as Map<String, Any?>) }
    }

    /**
     * Every field is written, defaults included, and config is forwarded to each nested text and
     * style.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("imageVisible", imageVisible)
        put("titleSelected", titleSelected.toJson(config))
        put("subtitleSelected", subtitleSelected.toJson(config))
        put("titleDeselected", titleDeselected.toJson(config))
        put("subtitleDeselected", subtitleDeselected.toJson(config))
        put("backgroundSelected", backgroundSelected.toJson(config))
        put("backgroundDeselected", backgroundDeselected.toJson(config))
    }

    /**
     * Each text and style is cloned, so the result holds its own nested objects rather than the
     * references copy() would share.
     */
    fun clone(): BarcodeItemConfiguration = BarcodeItemConfiguration(
        imageVisible,
        titleSelected.clone(),
        subtitleSelected.clone(),
        titleDeselected.clone(),
        subtitleDeselected.clone(),
        backgroundSelected.clone(),
        backgroundDeselected.clone(),
    )
}
