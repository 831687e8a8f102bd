package io.gallero.sdk.docprocessing.compose

import io.gallero.sdk.pdfgeneration.PdfConfiguration
import java.io.File

/**
 * What a composer builds a document from: pages, files, a bitmap, a document or images, with the
 * PDF settings and the file to write (null for the document's own file). [size] is the number of
 * pages it gives.
 */
sealed class PdfGeneratorInput {
    abstract val pdfConfig: PdfConfiguration?
    abstract val outputFile: File?
    abstract val size: Int
}
