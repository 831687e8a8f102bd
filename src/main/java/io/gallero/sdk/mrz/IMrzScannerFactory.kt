package io.gallero.sdk.mrz

import io.gallero.common.Result

/**
 * Creates [MrzScanner]s; provided by the SDK's dependency graph.
 */
interface IMrzScannerFactory {
    fun create(configuration: MrzScannerConfiguration): Result<MrzScanner>
}
