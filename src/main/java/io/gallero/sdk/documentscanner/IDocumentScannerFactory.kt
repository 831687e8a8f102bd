package io.gallero.sdk.documentscanner

import io.gallero.common.Result

/**
 * Creates [DocumentScanner]s. The SDK's component provides it; the default argument lives here
 * because implementations cannot declare their own.
 */
interface IDocumentScannerFactory {
    fun create(configuration: DocumentScannerConfiguration = DocumentScannerConfiguration.default()): Result<DocumentScanner>
}
