package io.gallero.sdk_wrapper.document.operations.pdf

import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.operations.configurations.SBDOcrConfiguration

/**
 * An omitted images field becomes empty, which SBDPdf rejects with NoImages. Without an OCR
 * configuration the PDF has no text layer; without a PDF configuration the defaults apply.
 */
internal data class SBDCreatePdfFromImagesArguments(
    val images: List<SBImageInput> = emptyList(),
    val pdfConfiguration: PdfConfiguration? = null,
    val ocrConfiguration: SBDOcrConfiguration? = null,
)
