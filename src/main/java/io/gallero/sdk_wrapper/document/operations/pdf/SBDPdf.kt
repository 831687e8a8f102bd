/*
 * Builds PDF files for a caller-facing bridge, either from a stored document found by UUID or from
 * a list of images, with optional OCR. Each public entry point first gets license info and stops
 * at once when that yields null, then runs a start function inside SBWrapper.runFunction. The
 * start function deserializes and checks the JSON arguments on the calling thread and then queues
 * generation on SBWrapper.threadPool. The worker uses the OCR generator only when an OCR
 * configuration is present, and uses PdfConfiguration.default() when no PDF configuration is
 * given. It reports either the file URI string or the caught Throwable to the delegate on the main
 * thread.
 */
package io.gallero.sdk_wrapper.document.operations.pdf

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.operations.configurations.SBDOcrConfiguration
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject
import java.io.File

object SBDPdf {
    @JvmStatic
    fun createFromDocument(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(info, resultDelegate) {
            startCreateFromDocument(paramsAsJson, resultDelegate)
        }
    }

    @JvmStatic
    fun generateFromImages(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(info, resultDelegate) {
            startGenerateFromImages(argsAsJson, resultDelegate)
        }
    }

    /**
     * Deserialization and the language-list check run before anything is queued, so a malformed
     * argument throws inside the runFunction block rather than on the worker thread.
     */
    private fun startCreateFromDocument(jsonObject: JSONObject, delegate: SBResultDelegate) {
        val params: SBDPdfFromDocumentParams =
            jsonObject.deserialize(SBDPdfFromDocumentParams::class.java)
        params.ocrConfiguration?.checkLanguageList()
        SBWrapper.threadPool.execute {
            createPdfFromDocument(params, delegate)
        }
    }

    private fun createPdfFromDocument(params: SBDPdfFromDocumentParams, delegate: SBResultDelegate) {
        try {
            // getOrThrow turns a failed load into an exception, which the catch below reports as a
            // failure.
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            val file = when (val ocrConfiguration = params.ocrConfiguration) {
                null -> generatePdfFromDocument(document, params.pdfConfiguration)
                else -> generateOcrPdfFromDocument(document, params.pdfConfiguration, ocrConfiguration)
            }
            // Generation can return without error and still leave no file at the document's PDF
            // path, so that case is reported as PdfNotCreated with the UUID.
            if (!file.exists()) throw SBWrapperError.PdfNotCreated(params.documentUuid)
            SBResultDelegate.sendResultOnMainThread(delegate, Uri.fromFile(file).toString())
        } catch (t: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, t)
        }
    }

    private fun generatePdfFromDocument(
        document: Document,
        pdfConfig: PdfConfiguration?
    ): File {
        // The generator's return value is ignored, and the output is located through the document
        // afterwards.
        SBDWrapper.pdfGenerator
            .generate(document, pdfConfig ?: PdfConfiguration.default())
            .getOrThrow()
        // toFile only accepts a file-scheme Uri, so a pdfUri with any other scheme throws here and
        // is reported as a failure.
        return document.pdfUri.toFile()
    }

    private fun generateOcrPdfFromDocument(
        document: Document,
        pdfConfig: PdfConfiguration?,
        ocrConfiguration: SBDOcrConfiguration
    ): File {
        // A new OCR generator is built for each call, and the languages become a set, so a
        // duplicate entry such as two "de" values counts once.
        SBDWrapper.pdfGeneratorWithOcr(
            OcrEngineManager.OcrConfig(ocrConfiguration.engineMode, ocrConfiguration.languages.toSet())
        )
            .generate(document, pdfConfig ?: PdfConfiguration.default())
            .getOrThrow()
        return document.pdfUri.toFile()
    }

    private fun startGenerateFromImages(jsonObject: JSONObject, delegate: SBResultDelegate) {
        val args: SBDCreatePdfFromImagesArguments =
            jsonObject.deserialize(SBDCreatePdfFromImagesArguments::class.java)
        // An empty image list is rejected on the calling thread, before any background work
        // starts.
        if (args.images.isEmpty()) throw SBWrapperError.NoImages()
        args.ocrConfiguration?.checkLanguageList()
        SBWrapper.threadPool.execute {
            createPdfFromImages(args, delegate)
        }
    }

    private fun createPdfFromImages(arguments: SBDCreatePdfFromImagesArguments, delegate: SBResultDelegate) {
        // Declared outside the try so that the finally block can close the image references after
        // both success and failure.
        var imageRefs: List<ImageRef>? = null
        try {
            imageRefs = arguments.images.map { it.imageRef }
            val file = when (val ocrConfiguration = arguments.ocrConfiguration) {
                null -> generatePdfFromImageRefs(imageRefs, arguments.pdfConfiguration)
                else -> generateOcrPdfFromImageRefs(imageRefs, arguments.pdfConfiguration, ocrConfiguration)
            }
            SBResultDelegate.sendResultOnMainThread(delegate, Uri.fromFile(file).toString())
        } catch (any: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, any)
        } finally {
            imageRefs?.forEach {
                it.close()
            }
        }
    }

    /**
     * Unlike the document path, the image path takes the File straight from the generator's result
     * and makes no existence check.
     */
    private fun generateOcrPdfFromImageRefs(
        imageRefs: List<ImageRef>,
        pdfConfig: PdfConfiguration?,
        ocrConfiguration: SBDOcrConfiguration
    ): File =
        SBDWrapper.pdfGeneratorWithOcr(
            OcrEngineManager.OcrConfig(ocrConfiguration.engineMode, ocrConfiguration.languages.toSet())
        )
            .generateFromImageRefs(imageRefs, pdfConfig ?: PdfConfiguration.default())
            .getOrThrow()

    private fun generatePdfFromImageRefs(
        imageRefs: List<ImageRef>,
        pdfConfig: PdfConfiguration?
    ): File =
        SBDWrapper.pdfGenerator
            .generateFromImageRefs(imageRefs, pdfConfig ?: PdfConfiguration.default())
            .getOrThrow()
}
