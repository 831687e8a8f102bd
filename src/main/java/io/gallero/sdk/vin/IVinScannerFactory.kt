package io.gallero.sdk.vin

import io.gallero.common.Result

/**
 * Creates [VinScanner]s; provided by the SDK's dependency graph.
 */
interface IVinScannerFactory {
    fun create(configuration: VinScannerConfiguration): Result<VinScanner>
}
