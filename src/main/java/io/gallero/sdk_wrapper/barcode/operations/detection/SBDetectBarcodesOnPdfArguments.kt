/*
 * Holds a PDF URI and a scanner configuration, and turns the URI into a File the first time
 * pdfFile is read. A non-file URI has its content copied to a temporary file, which
 * deleteTmpPdfFile removes once the caller has finished with it.
 */
package io.gallero.sdk_wrapper.barcode.operations.detection

import androidx.core.net.toFile
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk_wrapper.extensions.contentToFile
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.io.File

class SBDetectBarcodesOnPdfArguments(
    val pdfFileUri: String = "",
    val configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()
) {

    @Transient
    private var deleteTmpPdfFile = false

    @delegate:Transient
    val pdfFile: File by lazy {
        val pdfFileValidUri = pdfFileUri.toValidUri()
        if (pdfFileValidUri.scheme == "file") {
            pdfFileValidUri.toFile()
        } else {
            // Set only on the copy branch, so deleteTmpPdfFile never deletes a file the caller
            // passed by file URI.
            deleteTmpPdfFile = true
            pdfFileValidUri.contentToFile()
        }
    }

    fun deleteTmpPdfFile() {
        if (deleteTmpPdfFile) {
            kotlin
                .runCatching {
                    pdfFile.delete()
                }
        }
    }

}
