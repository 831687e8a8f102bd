package io.gallero.sdk.barcode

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
