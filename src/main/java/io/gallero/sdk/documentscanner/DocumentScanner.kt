package io.gallero.sdk.documentscanner

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Finds a document (a page, a card, a receipt) in an image: its four corners and a status that
 * says whether the document is fit for a snap.
 */
interface DocumentScanner {
    /** Detects the document in [image]. */
    fun run(image: ImageRef): Result<DocumentDetectionResult>

    /** Detects the document in [image] and crops it out along the detected polygon. */
    fun scan(image: ImageRef): Result<DocumentScanningResult>

    /** Replaces the configuration; the scanner keeps its own copy. */
    fun setConfiguration(configuration: DocumentScannerConfiguration): Result<Unit>

    /** A copy of the current configuration, to change and hand back to [setConfiguration]. */
    fun copyCurrentConfiguration(): DocumentScannerConfiguration
}
