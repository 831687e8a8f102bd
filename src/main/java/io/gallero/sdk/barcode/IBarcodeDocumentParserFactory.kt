package io.gallero.sdk.barcode

import io.gallero.common.Result

/**
 * Makes [BarcodeDocumentParser]s; the SDK's dependency graph hands one out.
 */
interface IBarcodeDocumentParserFactory {
    fun create(acceptedFormats: List<BarcodeDocumentFormat>): Result<BarcodeDocumentParser>
}
