/*
 * Builds barcode document parsers through the native-backed parser's own factory.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result

/**
 * Makes the native-backed [GalleroSdkBarcodeDocumentParser].
 */
class BarcodeDocumentParserFactory : IBarcodeDocumentParserFactory {
    /**
     * Its Result, success or failure, is returned unchanged.
     */
    override fun create(acceptedFormats: List<BarcodeDocumentFormat>): Result<BarcodeDocumentParser> =
        GalleroSdkBarcodeDocumentParser.create(acceptedFormats)
}
