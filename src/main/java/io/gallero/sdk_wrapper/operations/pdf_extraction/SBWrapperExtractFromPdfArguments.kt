/*
 * Holds the arguments for PDF image extraction as read from JSON: a URI string and options.
 * pdfFile resolves the URI on first read. A file URI maps straight to its File, while any other
 * URI is copied and flagged, so that deleteTmpPdfFile removes only that copy.
 */
package io.gallero.sdk_wrapper.operations.pdf_extraction

import androidx.core.net.toFile
import io.gallero.sdk_wrapper.extensions.contentToFile
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.io.File

data class SBWrapperExtractFromPdfArguments(
    private val pdfFileUri: String = "",
    val options: SBWrapperExtractFromPdfOptions = SBWrapperExtractFromPdfOptions()
) {
    /**
     * Marked transient so serialization skips it; it stays false until the copy branch runs.
     */
    @Transient
    private var deleteTmpPdfFile = false

    // Non-file URIs are copied into a temporary file that is removed by deleteTmpPdfFile().
    @delegate:Transient
    val pdfFile: File by lazy {
        val uri = pdfFileUri.toValidUri()
        if (uri.scheme == "file") {
            return@lazy uri.toFile()
        } else {
            this.deleteTmpPdfFile = true
            uri.contentToFile()
        }
    }

    public fun deleteTmpPdfFile() {
        if (deleteTmpPdfFile) {
            try {
                // Deletion errors are swallowed, so cleanup never fails the caller.
                pdfFile.delete()
            } catch (e: Throwable) {
            }
        }
    }
}
