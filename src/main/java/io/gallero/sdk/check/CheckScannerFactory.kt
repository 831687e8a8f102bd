/*
 * Delegates check scanner creation to the native-backed scanner's factory method.
 */
package io.gallero.sdk.check

import io.gallero.common.Result

/**
 * Creates the native-backed [GalleroSdkCheckScanner].
 */
class CheckScannerFactory : ICheckScannerFactory {
    /**
     * A failed native init returns only the Failure, never a scanner.
     */
    override fun create(configuration: CheckScannerConfiguration): Result<CheckScanner> =
        GalleroSdkCheckScanner.create(configuration)
}
