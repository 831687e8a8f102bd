package io.gallero.sdk_wrapper.document.operations.pdf

import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk_wrapper.document.operations.configurations.SBDOcrConfiguration

/**
 * The PDF of the document [documentUuid] is written to the document's own PDF location.
 */
internal data class SBDPdfFromDocumentParams(
    val documentUuid: String = "",
    val pdfConfiguration: PdfConfiguration? = null,
    val ocrConfiguration: SBDOcrConfiguration? = null,
)
