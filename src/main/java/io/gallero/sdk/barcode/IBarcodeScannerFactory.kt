package io.gallero.sdk.barcode

import io.gallero.common.Result

/**
 * Makes [BarcodeScanner]s; the SDK's dependency graph hands one out.
 */
interface IBarcodeScannerFactory {
    fun create(configuration: BarcodeScannerConfiguration): Result<BarcodeScanner>
}
