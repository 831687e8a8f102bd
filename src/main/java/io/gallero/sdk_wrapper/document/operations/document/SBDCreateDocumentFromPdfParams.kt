/*
 * Resolves a PDF URI string to a File on first access, and deleteTmpPdfFile removes that file only
 * when it was produced by copying.
 */
package io.gallero.sdk_wrapper.document.operations.document

import androidx.core.net.toFile
import io.gallero.sdk_wrapper.extensions.contentToFile
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.io.File

data class SBDCreateDocumentFromPdfParams(
    private val pdfFileUri: String = "",
    val options: SBDCreateDocumentOptions = SBDCreateDocumentOptions()
) {

    @Transient
    private var deleteTmpPdfFile = false

    // Non-file URIs are copied into a temporary file, which is marked for deletion.
    @delegate:Transient
    val pdfFile: File by lazy {
        val parsed = pdfFileUri.toValidUri()
        if (parsed.scheme == "file") parsed.toFile()
        else {
            deleteTmpPdfFile = true
            parsed.contentToFile()
        }
    }

    /**
     * If pdfFile was never read, the flag is still false, so nothing is created or deleted; a
     * failure while deleting is ignored.
     */
    fun deleteTmpPdfFile() {
        if (deleteTmpPdfFile) {
            runCatching { pdfFile.delete() }
        }
    }
}
