package io.gallero.sdk.pdf

/**
 * Chooses how the SDK reads PDF files when it extracts page images or imports pages.
 *
 * @property extractorType the PDF engine: Android's PdfRenderer (ANDROID_PDF_WRITER) or Pdfium.
 */
data class PdfImagesExtractorSettings(
    val extractorType: PdfImagesExtractor.Type
)
