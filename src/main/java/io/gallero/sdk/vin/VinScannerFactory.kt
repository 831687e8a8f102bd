/*
 * Hands out the native-backed VIN scanner, so that callers depend only on the factory interface.
 */
package io.gallero.sdk.vin

import io.gallero.common.Result

/**
 * Creates the native-backed [GalleroSdkVinScanner].
 */
class VinScannerFactory : IVinScannerFactory {
    override fun create(configuration: VinScannerConfiguration): Result<VinScanner> =
        GalleroSdkVinScanner.create(configuration)
}
