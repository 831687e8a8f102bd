package io.gallero.sdk.barcode

import io.gallero.common.Result

/**
 * The native engine's barcode document parser, limited to [acceptedFormats].
 */
class GalleroSdkBarcodeDocumentParser private constructor(
    private val acceptedFormats: List<BarcodeDocumentFormat>
) : BarcodeDocumentParser {

    override fun parse(rawText: String): Result<BarcodeDocumentParserResult> =
        parseNative(rawText, acceptedFormats)

    private external fun parseNative(
        rawText: String,
        acceptedFormats: List<BarcodeDocumentFormat>
    ): Result<BarcodeDocumentParserResult>

    companion object {
        /**
         * Keeps its own copy of the formats, so later edits to the caller's list do not reach it.
         */
        @JvmStatic
        fun create(acceptedFormats: List<BarcodeDocumentFormat>): Result<GalleroSdkBarcodeDocumentParser> =
            Result.Success(GalleroSdkBarcodeDocumentParser(acceptedFormats.toList()))
    }
}
