/*
 * Hands each configuration straight to GalleroSdkBarcodeScanner.create and returns its Result
 * unchanged.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result

/**
 * Makes the native-backed [GalleroSdkBarcodeScanner].
 */
class BarcodeScannerFactory : IBarcodeScannerFactory {
    override fun create(configuration: BarcodeScannerConfiguration): Result<BarcodeScanner> =
        GalleroSdkBarcodeScanner.create(configuration)
}
