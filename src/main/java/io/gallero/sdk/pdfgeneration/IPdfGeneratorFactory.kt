package io.gallero.sdk.pdfgeneration

import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.pdf.PdfGenerator

/**
 * Creates [PdfGenerator]s. The SDK's component provides it; GalleroSDK.createPdfGenerator hands
 * its OCR configuration on unchanged.
 */
interface IPdfGeneratorFactory {
    /**
     * A plain generator when [ocrConfiguration] is null, else one that lays an OCR text layer
     * recognized with that configuration over each page.
     */
    fun create(ocrConfiguration: OcrEngineManager.OcrConfig? = null): PdfGenerator
}
