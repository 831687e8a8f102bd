package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * What a [BarcodeScanner] reads: the formats its per-format configurations enable (with their
 * settings), the document formats parsed out of the codes' texts, and what each item carries.
 */
@Parcelize
data class BarcodeScannerConfiguration(
    /**
     * The per-format settings; a format is read when any of them enables it.
     */
    var barcodeFormatConfigurations: List<BarcodeFormatConfigurationBase> = listOf(BarcodeFormatCommonConfiguration.default()),
    /**
     * The document formats looked for in each code's text; a match is attached to the item.
     */
    var extractedDocumentFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormat.entries.toList(),
    /**
     * Whether only codes whose text is a document of [extractedDocumentFormats] are reported.
     */
    var onlyAcceptDocuments: Boolean = false,
    /**
     * Whether each item carries an image of its code, cut from the scanned image.
     */
    var returnBarcodeImage: Boolean = false,
    /**
     * Whether the scan is tuned for drawing overlays over live frames, keeping each code's identity
     * (its global index) from frame to frame.
     */
    var optimizedForOverlays: Boolean = false,
) : Parcelable {

    /**
     * A missing key falls back to the constructor's default; a key with a wrongly typed value
     * throws on the cast.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        barcodeFormatConfigurations = if (source.containsKey("barcodeFormatConfigurations"))
            (source["barcodeFormatConfigurations"] as List<Any?>).map { BarcodeFormatConfigurationBase.fromJson(it as Map<String, Any?>) }
        else listOf(BarcodeFormatCommonConfiguration.default()),
        extractedDocumentFormats = if (source.containsKey("extractedDocumentFormats"))
            (source["extractedDocumentFormats"] as List<Any?>).map { BarcodeDocumentFormat.fromJson(it as String) }
        else BarcodeDocumentFormat.entries.toList(),
        onlyAcceptDocuments = if (source.containsKey("onlyAcceptDocuments")) source["onlyAcceptDocuments"] as Boolean else false,
        returnBarcodeImage = if (source.containsKey("returnBarcodeImage")) source["returnBarcodeImage"] as Boolean else false,
        optimizedForOverlays = if (source.containsKey("optimizedForOverlays")) source["optimizedForOverlays"] as Boolean else false,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("barcodeFormatConfigurations", JSONArray(barcodeFormatConfigurations.map { it.toJson(config) }))
        put("extractedDocumentFormats", JSONArray(extractedDocumentFormats.map { it.toJson() }))
        put("onlyAcceptDocuments", onlyAcceptDocuments)
        put("returnBarcodeImage", returnBarcodeImage)
        put("optimizedForOverlays", optimizedForOverlays)
    }

    /**
     * A copy whose format configurations are copies too, so editing either side leaves the other
     * alone.
     */
    fun deepCopy(): BarcodeScannerConfiguration = copy(
        barcodeFormatConfigurations = barcodeFormatConfigurations.map { it.clone_2() },
        extractedDocumentFormats = extractedDocumentFormats.toList(),
    )

    fun clone(): BarcodeScannerConfiguration = deepCopy()

    companion object {
        @JvmStatic
        fun default(): BarcodeScannerConfiguration = BarcodeScannerConfiguration()
    }
}

/**
 * Creates a `BarcodeScannerConfiguration` from the default configuration with the given barcode formats,
 * extracted document formats and document-only flag.
 */
fun BarcodeScannerConfiguration.Companion.create(
    barcodeFormats: List<BarcodeFormat> = BarcodeFormatCommonConfiguration.default().formats,
    extractedDocumentFormats: List<BarcodeDocumentFormat> = BarcodeScannerConfiguration.default().extractedDocumentFormats,
    onlyAcceptDocuments: Boolean = BarcodeScannerConfiguration.default().onlyAcceptDocuments,
): BarcodeScannerConfiguration {
    // Starting from the defaults means every setting not passed here keeps its default value.
    val newConfig = BarcodeScannerConfiguration.default()
    // Any existing format configurations are replaced by exactly one common configuration. Its
    // fields other than formats stay at their defaults.
    newConfig.barcodeFormatConfigurations = listOf(BarcodeFormatCommonConfiguration.default().copy(formats = barcodeFormats))
    newConfig.extractedDocumentFormats = extractedDocumentFormats
    newConfig.onlyAcceptDocuments = onlyAcceptDocuments
    return newConfig
}

/**
 * Replaces the barcode format configurations with a single default common configuration using the given formats.
 */
fun BarcodeScannerConfiguration.setBarcodeFormats(
    barcodeFormats: List<BarcodeFormat> = BarcodeFormatCommonConfiguration.default().formats
) {
    barcodeFormatConfigurations = listOf(BarcodeFormatCommonConfiguration.default().copy(formats = barcodeFormats))
}
