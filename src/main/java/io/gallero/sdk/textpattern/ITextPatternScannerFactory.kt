package io.gallero.sdk.textpattern

import io.gallero.common.Result

/**
 * Creates [TextPatternScanner]s; provided by the SDK's dependency graph.
 */
interface ITextPatternScannerFactory {
    fun create(configuration: TextPatternScannerConfiguration): Result<TextPatternScanner>
}
