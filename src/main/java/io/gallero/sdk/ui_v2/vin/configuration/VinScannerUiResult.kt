/*
 * Holds a text-pattern result and a VIN barcode result as one parcelable value, built from a map
 * or a JSON object and written back to JSON under the keys textResult and barcodeResult.
 */
package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.vin.VinBarcodeResult
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class VinScannerUiResult(
    val textResult: TextPatternScannerResult,
    val barcodeResult: VinBarcodeResult
) : Parcelable {

    /**
     * getValue throws NoSuchElementException if either key is missing, and the cast fails when the
     * value is null or not a map.
     */
    constructor(
        source: Map<String, Any?>
    ) : this(
        textResult = TextPatternScannerResult(source.getValue("textResult") as Map<String, Any?>),
        barcodeResult = VinBarcodeResult(source.getValue("barcodeResult") as Map<String, Any?>)
    )

    constructor(
        json: JSONObject
    ) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("textResult", textResult.toJson(config))
        put("barcodeResult", barcodeResult.toJson(config))
    }

    fun clone() = VinScannerUiResult(
        textResult = textResult.clone(),
        barcodeResult = barcodeResult.clone()
    )
}
