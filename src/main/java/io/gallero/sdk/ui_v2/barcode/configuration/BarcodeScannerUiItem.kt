/*
 * Pairs a detected barcode with how many times it was detected. It can be built from a map or a
 * JSONObject and written back to JSON, and closing it closes the barcode.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Represents a single barcode item detected by the Barcode Scanner UI.
 */
@Parcelize
data class BarcodeScannerUiItem(
    /**
     * The barcode item detected.
     */
    val barcode: BarcodeItem,
    /**
     * The detected barcode count.
     */
    val count: Int
    
): AutoCloseable, Parcelable {

    /**
     * count accepts any Number and truncates it with toInt, so 2.0 becomes 2. A missing key makes
     * getValue throw.
     */
    constructor(source: Map<String, Any?>) : this(
        barcode = BarcodeItem(source.getValue("barcode") as Map<String, Any?>),
        count = (source.getValue("count") as Number).toInt(),
    )

    constructor(json: JSONObject) : this(
        source = json.toMap(),
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("barcode", barcode.toJson(config))
        put("count", count)
    }

    fun clone(): BarcodeScannerUiItem = copy(
        barcode = barcode.clone(),
    )

    private var _closed = false

    /**
     * The flag turns repeated close calls into no-ops, so barcode.close runs at most once per
     * instance.
     */
    override fun close() {
        if (_closed) return
        barcode.close()
        _closed = true
    }
}
