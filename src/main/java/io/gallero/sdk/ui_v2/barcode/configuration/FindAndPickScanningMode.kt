/*
 * Configures the find-and-pick use case and converts it between a loosely typed map, JSON and a
 * deep copy, while @Parcelize generates the parcel form from the primary constructor. The map
 * constructor starts from the no-argument defaults and overwrites only keys present with a
 * non-null value. It hands nested parts, such as the sheet, count dialog, AR overlay, alert
 * dialogs and expected barcodes, to their own map constructors. toJson writes every field under
 * the key the map constructor reads, plus a "_type" tag, and clone rebuilds each nested part
 * through its own clone.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.IgnoredOnParcel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Use case that checks scanned codes off a list of [expectedBarcodes], each wanted a given number
 * of times; entries are coloured not scanned / partly / completely collected. Submitting with
 * entries missing is allowed only with [allowPartialScan], and either alert can be asked first.
 */
@Parcelize
data class FindAndPickScanningMode(
    var scanningCompletedColor: GalleroColor = GalleroColor("?sbColorPositive", false),
    var scanningPartiallyColor: GalleroColor = GalleroColor("?sbColorWarning", false),
    var scanningNotScannedColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var allowPartialScan: Boolean = false,
    var expectedBarcodes: List<ExpectedBarcode> = emptyList(),
    var countingRepeatDelay: Int = 1000,
    var sheet: Sheet = Sheet(),
    var sheetContent: SheetContent = SheetContent(),
    var manualCountEditDialog: ManualCountEditDialog = ManualCountEditDialog(),
    var arOverlay: ArOverlayFindAndPickConfiguration = ArOverlayFindAndPickConfiguration(),
    var partialScannedAlertDialogEnabled: Boolean = true,
    var partialScannedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "Incomplete scan!", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(
            text = "Some codes are still missing. Submit anyway?",
            color = GalleroColor("?sbColorOnSurfaceVariant", false),
        ),
    ),
    var confirmationAlertDialogEnabled: Boolean = false,
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "All codes found!", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(
            text = "All codes of the list have been scanned. Submit them?",
            color = GalleroColor("?sbColorOnSurfaceVariant", false),
        ),
    ),
) : BarcodeUseCase() {

    // Parcelize writes only primary-constructor properties; _type is a body constant, so it is
    // skipped on the parcel and restored by its initializer when the object is recreated.
    @IgnoredOnParcel
    override val _type: String = "FindAndPickScanningMode"

    /** Missing keys take the defaults; colours are read as RGBA strings. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Each ?.let skips a key that is missing or mapped to null, so both cases keep the
        // default. A present value of another type makes the cast throw.
        source["scanningCompletedColor"]?.let { scanningCompletedColor = GalleroColor(it as String, false) }
        source["scanningPartiallyColor"]?.let { scanningPartiallyColor = GalleroColor(it as String, false) }
        source["scanningNotScannedColor"]?.let { scanningNotScannedColor = GalleroColor(it as String, false) }
        source["allowPartialScan"]?.let { allowPartialScan = it as Boolean }
        // Each element must itself be a map; elements are converted by ExpectedBarcode's map
        // constructor in list order, and a null element makes the cast throw.
        source["expectedBarcodes"]?.let { list ->
            expectedBarcodes = (list as List<Any?>).map { ExpectedBarcode(it as Map<String, Any?>) }
        }
        // Accepts any Number because parsed JSON can yield Int, Long or Double; toInt truncates,
        // so 1500.9 becomes 1500.
        source["countingRepeatDelay"]?.let { countingRepeatDelay = (it as Number).toInt() }
        source["sheet"]?.let { sheet = Sheet(it as Map<String, Any?>) }
        source["sheetContent"]?.let { sheetContent = SheetContent(it as Map<String, Any?>) }
        source["manualCountEditDialog"]?.let { manualCountEditDialog = ManualCountEditDialog(it as Map<String, Any?>) }
        source["arOverlay"]?.let { arOverlay = ArOverlayFindAndPickConfiguration(it as Map<String, Any?>) }
        source["partialScannedAlertDialogEnabled"]?.let { partialScannedAlertDialogEnabled = it as Boolean }
        source["partialScannedAlertDialog"]?.let {
            partialScannedAlertDialog = GalleroAlertDialog(it as Map<String, Any?>)
        }
        source["confirmationAlertDialogEnabled"]?.let { confirmationAlertDialogEnabled = it as Boolean }
        source["confirmationAlertDialog"]?.let { confirmationAlertDialog = GalleroAlertDialog(it as Map<String, Any?>) }
    }

    // "_type" names the concrete use case for readers of the JSON; the map constructor does not
    // read it back. Colours are written through their own toJson without config, while nested
    // parts receive config.
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("scanningCompletedColor", scanningCompletedColor.toJson())
        put("scanningPartiallyColor", scanningPartiallyColor.toJson())
        put("scanningNotScannedColor", scanningNotScannedColor.toJson())
        put("allowPartialScan", allowPartialScan)
        // Each expected barcode becomes one array element in list order; an empty list is written
        // as an empty array rather than omitted.
        put("expectedBarcodes", JSONArray(expectedBarcodes.map { it.toJson(config) }))
        put("countingRepeatDelay", countingRepeatDelay)
        put("sheet", sheet.toJson(config))
        put("sheetContent", sheetContent.toJson(config))
        put("manualCountEditDialog", manualCountEditDialog.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
        put("partialScannedAlertDialogEnabled", partialScannedAlertDialogEnabled)
        put("partialScannedAlertDialog", partialScannedAlertDialog.toJson(config))
        put("confirmationAlertDialogEnabled", confirmationAlertDialogEnabled)
        put("confirmationAlertDialog", confirmationAlertDialog.toJson(config))
    }

    // Passes arguments by position in primary-constructor order, so a new property must be
    // inserted here at the matching place. Colours are rebuilt from their value with the
    // one-argument constructor, and every other nested part, including each expected barcode, is
    // copied through its own clone.
    override fun clone(): FindAndPickScanningMode = FindAndPickScanningMode(
        GalleroColor(scanningCompletedColor.value),
        GalleroColor(scanningPartiallyColor.value),
        GalleroColor(scanningNotScannedColor.value),
        allowPartialScan,
        expectedBarcodes.map { it.clone() },
        countingRepeatDelay,
        sheet.clone(),
        sheetContent.clone(),
        manualCountEditDialog.clone(),
        arOverlay.clone(),
        partialScannedAlertDialogEnabled,
        partialScannedAlertDialog.clone(),
        confirmationAlertDialogEnabled,
        confirmationAlertDialog.clone(),
    )
}
