/*
 * Holds image file URIs to compose into a PDF, whether those files are encrypted, and an optional
 * config and output file; size is the URI count.
 */
package io.gallero.sdk.docprocessing.compose

import android.net.Uri
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import java.io.File

data class UrisInput(
    val uris: List<Uri>,
    val inputEncrypted: Boolean = false,
    override val pdfConfig: PdfConfiguration? = null,
    override val outputFile: File? = null
) : PdfGeneratorInput() {
    override val size: Int
        get() = uris.size
}
