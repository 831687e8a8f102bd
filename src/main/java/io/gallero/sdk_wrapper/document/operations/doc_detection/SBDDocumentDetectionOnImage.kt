package io.gallero.sdk_wrapper.document.operations.doc_detection

import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput

/**
 * The image to find a document in and the scanner's configuration; every field has a default.
 */
class SBDDocumentDetectionOnImage(
    val image: SBImageInput = SBImageInput(),
    val configuration: DocumentScannerConfiguration = DocumentScannerConfiguration()
)
