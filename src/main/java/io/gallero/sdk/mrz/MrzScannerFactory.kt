/*
 * Implements IMrzScannerFactory by delegating to the scanner's create, which keeps its own clone
 * of the configuration.
 */
package io.gallero.sdk.mrz

import io.gallero.common.Result

/**
 * Creates the native-backed [GalleroSdkMrzScanner].
 */
class MrzScannerFactory : IMrzScannerFactory {
    override fun create(configuration: MrzScannerConfiguration): Result<MrzScanner> =
        GalleroSdkMrzScanner.create(configuration)
}
