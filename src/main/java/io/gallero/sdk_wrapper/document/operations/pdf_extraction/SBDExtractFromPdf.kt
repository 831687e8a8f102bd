/*
 * Gives the document layer its PDF extraction calls. Image extraction passes this layer's license
 * info and images extractor to the shared SBExtractFromPdf and returns at once if no license info
 * is available. Legacy page extraction runs synchronously and returns the pages.
 */
package io.gallero.sdk_wrapper.document.operations.pdf_extraction

import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBExtractFromPdf
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBWrapperExtractFromPdfArguments
import org.json.JSONObject

object SBDExtractFromPdf {
    @JvmStatic
    fun extractImages(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBExtractFromPdf.extractImages(info, argsAsJSON, resultDelegate, SBDWrapper.pdfImagesExtractor)
    }

    /**
     * Makes no license check and does not use the delegate: it runs on the caller's thread, and
     * any exception from deserialization or extraction reaches the caller.
     */
    fun extractLegacyPages(argsAsJSON: JSONObject): List<String> {
        val arguments: SBWrapperExtractFromPdfArguments =
            argsAsJSON.deserialize(SBWrapperExtractFromPdfArguments::class.java)
        // The extracted pages are returned. The temporary PDF is deleted even when page
        // extraction throws.
        return try {
            SBDWrapper.pdfPagesExtractor.pagesFromPdf(arguments.pdfFile)
        } finally {
            arguments.deleteTmpPdfFile()
        }
    }
}
