/*
 * Configures the single-barcode use case and its optional confirmation sheet, converting it
 * between a map, JSON and a deep copy while @Parcelize generates the parcel form. The map
 * constructor starts from the defaults and overwrites only keys present with a non-null value. It
 * hands texts, buttons, the info mapping and the AR overlay to their own map constructors. toJson
 * writes the same keys plus a "_type" tag, and clone copies each nested part through its own
 * clone.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Use case that scans one code and returns it. With [confirmationSheetEnabled] the code is first
 * shown on a sheet (image, title, subtitle, cancel and submit) before it is returned.
 */
@Parcelize
data class SingleScanningMode(
    var confirmationSheetEnabled: Boolean = false,
    var barcodeImageVisible: Boolean = true,
    var barcodeTitle: StyledText = StyledText(text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)),
    var barcodeSubtitle: StyledText = StyledText(
        text = "BARCODE_SUBTITLE",
        color = GalleroColor("?sbColorOnSurfaceVariant", false),
    ),
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(visible = true, text = "Close"),
    var submitButton: ButtonConfiguration = ButtonConfiguration(visible = true, text = "Submit"),
    var barcodeInfoMapping: BarcodeInfoMapping = BarcodeInfoMapping(),
    var arOverlay: ArOverlayGeneralConfiguration = ArOverlayGeneralConfiguration(),
) : BarcodeUseCase() {

    /**
     * A constant initialised in the body; Parcelize stores only primary-constructor properties, so
     * _type is skipped on the parcel and restored by its initializer.
     */
    @IgnoredOnParcel
    override val _type: String = "SingleScanningMode"

    /** Missing keys take the defaults; colours are read as RGBA strings. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Flags must arrive as Boolean. A missing key or one mapped to null leaves the default,
        // and any other type makes the cast throw.
        source["confirmationSheetEnabled"]?.let { confirmationSheetEnabled = it as Boolean }
        source["barcodeImageVisible"]?.let { barcodeImageVisible = it as Boolean }
        // A given title or subtitle map replaces the whole default StyledText, including its
        // colour, rather than merging with the default set above.
        source["barcodeTitle"]?.let { barcodeTitle = StyledText(it as Map<String, Any?>) }
        source["barcodeSubtitle"]?.let { barcodeSubtitle = StyledText(it as Map<String, Any?>) }
        source["sheetColor"]?.let { sheetColor = GalleroColor(it as String, false) }
        source["dividerColor"]?.let { dividerColor = GalleroColor(it as String, false) }
        source["modalOverlayColor"]?.let { modalOverlayColor = GalleroColor(it as String, false) }
        source["cancelButton"]?.let { cancelButton = ButtonConfiguration(it as Map<String, Any?>) }
        source["submitButton"]?.let { submitButton = ButtonConfiguration(it as Map<String, Any?>) }
        source["barcodeInfoMapping"]?.let { barcodeInfoMapping = BarcodeInfoMapping(it as Map<String, Any?>) }
        source["arOverlay"]?.let { arOverlay = ArOverlayGeneralConfiguration(it as Map<String, Any?>) }
    }

    /**
     * "_type" tags the JSON with the use case name and is not read back by the map constructor.
     * Nested parts receive config, and colours use their own toJson.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("confirmationSheetEnabled", confirmationSheetEnabled)
        put("barcodeImageVisible", barcodeImageVisible)
        put("barcodeTitle", barcodeTitle.toJson(config))
        put("barcodeSubtitle", barcodeSubtitle.toJson(config))
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("cancelButton", cancelButton.toJson(config))
        put("submitButton", submitButton.toJson(config))
        put("barcodeInfoMapping", barcodeInfoMapping.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
    }

    /**
     * A positional copy in primary-constructor order, so a new property must be added here at the
     * matching place. Colours are rebuilt from their value with the one-argument constructor.
     */
    override fun clone(): SingleScanningMode = SingleScanningMode(
        confirmationSheetEnabled,
        barcodeImageVisible,
        barcodeTitle.clone(),
        barcodeSubtitle.clone(),
        GalleroColor(sheetColor.value),
        GalleroColor(dividerColor.value),
        GalleroColor(modalOverlayColor.value),
        cancelButton.clone(),
        submitButton.clone(),
        barcodeInfoMapping.clone(),
        arOverlay.clone(),
    )
}
