package io.gallero.sdk.vin

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The VIN read from a barcode in the image, if any.
 */
@Parcelize
data class VinBarcodeResult(
    /**
     * The VIN, empty unless [status] is [VinBarcodeExtractionStatus.SUCCESS].
     */
    val extractedVIN: String = "",
    val status: VinBarcodeExtractionStatus = VinBarcodeExtractionStatus.ERROR_NOTHING_FOUND
) : Parcelable {

    /**
     * Missing keys fall back to the defaults.
     */
    constructor(source: Map<String, Any?>) : this(
        extractedVIN = if (source.containsKey("extractedVIN")) source["extractedVIN"] as String else "",
        status = if (source.containsKey("status")) VinBarcodeExtractionStatus.fromJson(source["status"] as String)
        else VinBarcodeExtractionStatus.ERROR_NOTHING_FOUND
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("extractedVIN", extractedVIN)
        put("status", status.toJson())
    }

    fun clone(): VinBarcodeResult = VinBarcodeResult(extractedVIN, status)
}
