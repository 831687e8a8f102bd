package io.gallero.sdk_wrapper.document.operations.barcode.parsing

/**
 * `{"rawText": "…"}`: the barcode text to parse.
 */
class SBDParseBarcodeDocumentArguments(
    val rawText: String = ""
)
