/*
 * Composer input built from legacy persistence Pages; size comes from the list on every access,
 * and JpegComposer reads only the first page.
 */
package io.gallero.sdk.docprocessing.compose

import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File

data class PagesInput(
    val pages: List<Page>,
    override val pdfConfig: PdfConfiguration? = null,
    override val outputFile: File? = null
) : PdfGeneratorInput() {
    override val size: Int
        get() = pages.size
}
