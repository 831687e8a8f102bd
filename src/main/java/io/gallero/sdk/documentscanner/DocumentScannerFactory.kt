package io.gallero.sdk.documentscanner

import io.gallero.common.Result

/**
 * Creates [GalleroSdkDocumentScanner]s running the engine chosen for the whole SDK at
 * initialization ([engineMode]); it replaces the engine mode of the configuration it is given,
 * which is copied, not changed.
 */
class DocumentScannerFactory(
    private val engineMode: DocumentScannerEngineMode,
) : IDocumentScannerFactory {

    override fun create(configuration: DocumentScannerConfiguration): Result<DocumentScanner> =
        GalleroSdkDocumentScanner.create(configuration.clone().also { it.engineMode = engineMode })
}
