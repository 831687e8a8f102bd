package io.gallero.sdk.pdfgeneration

import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.pdf.PdfGenerator

/**
 * Creates the SDK's PDF generators.
 */
interface IPdfGeneratorFactory {

    /**
     * Returns a plain PDF generator for a null [ocrConfiguration], else one that adds a text layer
     * recognized with that configuration.
     */
    fun create(ocrConfiguration: OcrEngineManager.OcrConfig?): PdfGenerator
}
