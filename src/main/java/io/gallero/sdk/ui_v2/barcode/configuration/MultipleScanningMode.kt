/*
 * Configures the multiple-barcode use case and converts it between a map, JSON and a deep copy,
 * with @Parcelize generating the parcel form. The map constructor overwrites defaults only for
 * keys present with a non-null value. toJson writes the same keys plus a "_type" tag, and clone
 * copies nested parts through their own clone.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Use case that collects several codes in a list sheet, counting repeats ([mode] COUNTING, at
 * most once per [countingRepeatDelay] ms for a code still in view) or listing each once
 * (UNIQUE), and returns the list when the user submits it.
 */
@Parcelize
data class MultipleScanningMode(
    var mode: MultipleBarcodesScanningMode = MultipleBarcodesScanningMode.COUNTING,
    var sheet: Sheet = Sheet(),
    var sheetContent: SheetContent = SheetContent(),
    var manualCountEditDialog: ManualCountEditDialog = ManualCountEditDialog(),
    var countingRepeatDelay: Int = 1000,
    var allowEmptySubmission: Boolean = false,
    var barcodeInfoMapping: BarcodeInfoMapping = BarcodeInfoMapping(),
    var arOverlay: ArOverlayGeneralConfiguration = ArOverlayGeneralConfiguration(),
) : BarcodeUseCase() {

    /**
     * Kept out of the parcel because it is a body constant; its initializer restores it when the
     * object is recreated.
     */
    @IgnoredOnParcel
    override val _type: String = "MultipleScanningMode"

    /** Missing keys take the defaults; numbers may come as any Number. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // The value must be an exact constant name such as "COUNTING" or "UNIQUE"; valueOf throws
        // IllegalArgumentException for any other string, including a lower-case one.
        source["mode"]?.let { mode = MultipleBarcodesScanningMode.valueOf(it as String) }
        source["sheet"]?.let { sheet = Sheet(it as Map<String, Any?>) }
        source["sheetContent"]?.let { sheetContent = SheetContent(it as Map<String, Any?>) }
        source["manualCountEditDialog"]?.let { manualCountEditDialog = ManualCountEditDialog(it as Map<String, Any?>) }
        // Any Number is accepted and truncated, so 1000.0 and 1000L both give 1000.
        source["countingRepeatDelay"]?.let { countingRepeatDelay = (it as Number).toInt() }
        source["allowEmptySubmission"]?.let { allowEmptySubmission = it as Boolean }
        source["barcodeInfoMapping"]?.let { barcodeInfoMapping = BarcodeInfoMapping(it as Map<String, Any?>) }
        source["arOverlay"]?.let { arOverlay = ArOverlayGeneralConfiguration(it as Map<String, Any?>) }
    }

    /**
     * mode is written by its name, which is the form the map constructor's valueOf expects.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("mode", mode.name)
        put("sheet", sheet.toJson(config))
        put("sheetContent", sheetContent.toJson(config))
        put("manualCountEditDialog", manualCountEditDialog.toJson(config))
        put("countingRepeatDelay", countingRepeatDelay)
        put("allowEmptySubmission", allowEmptySubmission)
        put("barcodeInfoMapping", barcodeInfoMapping.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
    }

    /**
     * A positional copy in primary-constructor order. mode and the primitives are copied as
     * values, and the nested parts are copied through their own clone.
     */
    override fun clone(): MultipleScanningMode = MultipleScanningMode(
        mode,
        sheet.clone(),
        sheetContent.clone(),
        manualCountEditDialog.clone(),
        countingRepeatDelay,
        allowEmptySubmission,
        barcodeInfoMapping.clone(),
        arOverlay.clone(),
    )
}
