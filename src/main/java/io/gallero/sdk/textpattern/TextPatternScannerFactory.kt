/*
 * Supplies text pattern scanners through the interface by delegating to the native-backed
 * scanner's create.
 */
package io.gallero.sdk.textpattern

import io.gallero.common.Result

/**
 * Creates the native-backed [GalleroSdkTextPatternScanner].
 */
class TextPatternScannerFactory : ITextPatternScannerFactory {
    /**
     * A failed native init returns only the failure, never a scanner.
     */
    override fun create(configuration: TextPatternScannerConfiguration): Result<TextPatternScanner> =
        GalleroSdkTextPatternScanner.create(configuration)
}
