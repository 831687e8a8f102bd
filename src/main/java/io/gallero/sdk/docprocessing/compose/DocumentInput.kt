/*
 * Composer input that takes its pages from an existing docprocessing Document; size reads the
 * document's pageCount again on every access.
 */
package io.gallero.sdk.docprocessing.compose

import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import java.io.File

data class DocumentInput(
    val document: Document,
    override val pdfConfig: PdfConfiguration? = null,
    override val outputFile: File? = null
) : PdfGeneratorInput() {
    override val size: Int
        get() = document.pageCount
}
