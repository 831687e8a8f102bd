/*
 * Extracts the images of a PDF on a background thread and reports them to a result delegate on the
 * main thread. extractImages runs scheduleExtraction inside SBWrapper.runFunction with the license
 * info and delegate. scheduleExtraction turns the JSON arguments into
 * SBWrapperExtractFromPdfArguments on the calling thread and queues performExtraction on
 * SBWrapper.threadPool. performExtraction writes the images into a new folder and sends either
 * their locations as a JSON array of strings or the thrown error. It then removes any temporary
 * PDF copy.
 */
package io.gallero.sdk_wrapper.operations.pdf_extraction

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

internal object SBExtractFromPdf {

    private fun scheduleExtraction(
        argsAsJSON: JSONObject,
        extractor: PdfImagesExtractor,
        delegate: SBResultDelegate,
    ) {
        // Deserialization runs before the task is queued, so a failure here reaches the caller
        // instead of performExtraction's catch.
        val argsAsObject = argsAsJSON.deserialize(SBWrapperExtractFromPdfArguments::class.java)
        SBWrapper.threadPool.execute {
            performExtraction(argsAsObject, extractor, delegate)
        }
    }

    public fun extractImages(
        licenseInfo: LicenseInfo,
        argsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate,
        pdfImagesExtractor: PdfImagesExtractor
    ): Unit? {
        return SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleExtraction(argsAsJSON, pdfImagesExtractor, resultDelegate)
        }
    }

    private fun performExtraction(
        args: SBWrapperExtractFromPdfArguments,
        pdfImagesExtractor: PdfImagesExtractor,
        resultDelegate: SBResultDelegate,
    ) {
        try {
            // Reading args.pdfFile evaluates its lazy value, which may copy a non-file URI to a
            // temporary file. Each extraction writes to its own output folder.
            val outFolder = File(
                SBStorageUtils.imagesFromPdfDirectory ,
                (args.pdfFile.nameWithoutExtension + "_" + UUID.randomUUID().toString())
            )
            // Creates the folder and any missing parent directories before the extractor writes
            // into it.
            outFolder.mkdirs()

            val images = pdfImagesExtractor.imageUrlsFromPdf(
                pdfFile = args.pdfFile,
                outputDir = outFolder,
                prefix = "image",
                quality = args.options.quality,
                scaling = args.options.scaling
            ).map {
                // Each returned location is turned into its string form, so the JSON array holds
                // plain strings.
                it.toString()
            }

            resultDelegate.sendResultOnMainThread(
                result = JSONArray(images)
            )
        } catch (th: Throwable) {
            LoggerProvider.logger.e(
                SBWrapper.loggerTag,
                th.message
            )
            resultDelegate.sendFailureOnMainThread(
                th
            )
        } finally {
            // Runs after both success and failure, so a copied PDF is not left behind.
            args.deleteTmpPdfFile()
        }
    }
}
