package io.gallero.sdk.check

import io.gallero.common.Result

/**
 * Creates [CheckScanner]s; provided by the SDK's dependency graph.
 */
interface ICheckScannerFactory {
    fun create(configuration: CheckScannerConfiguration): Result<CheckScanner>
}
