package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sdk.persistence.BarcodeFileStorage

/**
 * The barcode part of the SDK's facade. The defaults live here because the facade's overrides may
 * not declare their own.
 */
interface BarcodeScanningSdk {

    /**
     * A scanner set up with [configuration].
     */
    fun createBarcodeScanner(
        configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration.default()
    ): Result<BarcodeScanner>

    /**
     * A parser for [acceptedFormats], every document format unless told otherwise.
     */
    fun createBarcodeDocumentParser(
        acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormat.entries.toList()
    ): Result<BarcodeDocumentParser>

    /**
     * The storage of the barcode images the screens save.
     */
    fun createBarcodeFileStorage(): BarcodeFileStorage
}
