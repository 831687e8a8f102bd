package io.gallero.sdk.vin

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Result of the VIN scanner on one image: the VIN read as text (validated by its check digit) and
 * the VIN read from a barcode.
 */
@Parcelize
data class VinScannerResult(
    val textResult: TextPatternScannerResult = TextPatternScannerResult(),
    val barcodeResult: VinBarcodeResult = VinBarcodeResult()
) : Parcelable {

    /**
     * Missing keys fall back to empty results.
     */
    constructor(source: Map<String, Any?>) : this(
        textResult = if (source.containsKey("textResult"))
            TextPatternScannerResult(source["textResult"] as Map<String, Any?>) else TextPatternScannerResult(),
        barcodeResult = if (source.containsKey("barcodeResult"))
            VinBarcodeResult(source["barcodeResult"] as Map<String, Any?>) else VinBarcodeResult()
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("textResult", textResult.toJson(config))
        put("barcodeResult", barcodeResult.toJson(config))
    }

    fun clone(): VinScannerResult = VinScannerResult(textResult.clone(), barcodeResult.clone())
}
