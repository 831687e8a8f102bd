package io.gallero.sdk.barcode

import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

/**
 * The barcodes one scan found. Closing it closes every item.
 */
data class BarcodeScannerResult(
    /**
     * The codes found, in the order the scanner reported them.
     */
    val barcodes: List<BarcodeItem>,
    /**
     * Whether the scan found at least one code.
     */
    val success: Boolean,
) : AutoCloseable {

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("barcodes", JSONArray(barcodes.map { it.toJson(config) }))
        put("success", success)
    }

    override fun close() {
        barcodes.forEach(BarcodeItem::close)
    }
}
