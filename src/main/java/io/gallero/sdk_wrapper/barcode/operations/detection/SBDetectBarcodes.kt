/*
 * Runs barcode detection on a single image or on every image extracted from a PDF, with arguments
 * deserialized from JSON. Both entry points go through SBWrapper.runFunction with initialization
 * and license checks turned off. Each parses its arguments on the calling thread and then hands
 * the scanning to the shared thread pool. Results and errors from that background work reach the
 * delegate on the main thread.
 */
package io.gallero.sdk_wrapper.barcode.operations.detection

import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import org.json.JSONObject
import java.io.File

object SBDetectBarcodes {

    fun detectOnImage(
        licenseInfo: LicenseInfo,
        argsAsJson: JSONObject,
        barcodeDetector: BarcodeScanner,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate, requiresInitialization = false, requiresValidLicense = false) {
        // Deserialization and configuration errors are thrown synchronously here, so runFunction
        // catches them and reports them.
        runDetectOnImage(argsAsJson, barcodeDetector, resultDelegate)
    }

    private fun runDetectOnImage(
        json: JSONObject,
        scanner: BarcodeScanner,
        delegate: SBResultDelegate
    ) {
        val arguments: SBDetectBarcodesOnImageArguments =
            json.deserialize(SBDetectBarcodesOnImageArguments::class.java)

        // The configuration is applied before anything is queued, so an invalid configuration
        // fails without starting a background task.
        scanner.setConfiguration(arguments.configuration).getOrThrow()

        SBWrapper.threadPool.execute {
            scanImage(arguments, delegate, scanner)
        }
    }

    private fun scanImage(
        arguments: SBDetectBarcodesOnImageArguments,
        delegate: SBResultDelegate,
        scanner: BarcodeScanner
    ) {
        try {
            // Both the image reference and the scan result are closed once the JSON is built, even
            // if sending throws.
            arguments.image.imageRef.use { imageRef ->
                scanner.run(imageRef).getOrThrow().use {
                    sendResultOnMainThread(delegate, it.toJson())
                }
            }
        } catch (e: Throwable) {
            // The background thread lies outside runFunction's try block, so failures are logged
            // and reported here.
            LoggerProvider.logger.e(SBWrapper.loggerTag, e.message)
            sendFailureOnMainThread(delegate, e)
        }
    }

    fun detectOnPdf(
        licenseInfo: LicenseInfo,
        argsAsJson: JSONObject,
        pdfImagesExtractor: PdfImagesExtractor,
        barcodeDetector: BarcodeScanner,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate, requiresInitialization = false, requiresValidLicense = false) {
        runDetectOnPdf(argsAsJson, pdfImagesExtractor, resultDelegate, barcodeDetector)
    }

    private fun runDetectOnPdf(
        json: JSONObject,
        extractor: PdfImagesExtractor,
        delegate: SBResultDelegate,
        scanner: BarcodeScanner
    ) {
        val arguments: SBDetectBarcodesOnPdfArguments =
            json.deserialize(SBDetectBarcodesOnPdfArguments::class.java)

        // Unlike the image path, no configuration is applied at this point. scanPdf applies it
        // again before each extracted image.
        SBWrapper.threadPool.execute {
            scanPdf(arguments, extractor, delegate, scanner)
        }
    }

    private fun scanPdf(
        arguments: SBDetectBarcodesOnPdfArguments,
        extractor: PdfImagesExtractor,
        delegate: SBResultDelegate,
        scanner: BarcodeScanner
    ) {
        var imagesOutputUrl: File? = null
        try {
            // The output directory is named after the PDF without its extension, so report.pdf
            // extracts into imagesFromPdfDirectory/report. The boolean returned by mkdirs is
            // ignored.
            imagesOutputUrl = File(
                SBStorageUtils.imagesFromPdfDirectory,
                arguments.pdfFile.nameWithoutExtension
            ).also { it.mkdirs() }

            val imageUrls = extractor.imageUrlsFromPdf(
                pdfFile = arguments.pdfFile,
                outputDir = imagesOutputUrl,
                prefix = "image",
                quality = 100
            )

            // Images without a path or that cannot be loaded are skipped
            val result = imageUrls
                .mapNotNull { url ->
                    url.path
                        ?.let { path -> ImageRef.fromPath(path) }
                        ?.use { imageRef ->
                            scanner.setConfiguration(arguments.configuration).getOrThrow()
                            // A failure on any one image aborts the whole PDF, and no partial
                            // result is sent.
                            scanner.run(imageRef).getOrThrow().barcodes
                        }
                }
                .flatten()
                .let { BarcodeScannerResult(it, it.isNotEmpty()) }

            // The combined result is closed after serialization, before it is delivered.
            sendResultOnMainThread(delegate, result.use { it.toJson() })
        } catch (e: Throwable) {
            LoggerProvider.logger.e(SBWrapper.loggerTag, e.message)
            sendFailureOnMainThread(delegate, e)
        } finally {
            // The temporary PDF and the extracted images are removed on success and on failure
            // alike. Errors while deleting the image directory are swallowed by runCatching.
            arguments.deleteTmpPdfFile()
            runCatching { imagesOutputUrl?.deleteRecursively() }
        }
    }
}
