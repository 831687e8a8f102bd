/*
 * Exposes three OCR entry points that report through an SBResultDelegate: a configuration query,
 * recognition on a stored document, and recognition on a list of images. Each entry point first
 * fetches license info, stops if it is null, and then hands the work to SBWrapper.runFunction. The
 * recognition paths parse and validate their arguments on the calling thread, so bad input throws
 * before any background work is queued. Recognition itself then runs on SBWrapper.threadPool and
 * sends its result or failure to the delegate on the main thread. The shared SBDWrapper.ocrEngine
 * has its configuration replaced on every recognition call, just before it recognizes.
 */
package io.gallero.sdk_wrapper.document.operations.ocr

import android.net.Uri

import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.toJSONObject
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

import org.json.JSONObject

object SBDOcr {
    /**
     * Gets the current OCR configuration (blobs location and installed languages)
     * of the active OCR engine.
     */
    @JvmStatic
    fun getConfigs(resultDelegate: SBResultDelegate) {
        // A null license info ends the call here, so no OCR work and no result is sent from this
        // method.
        val licInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licInfo, resultDelegate) { sendOcrConfigs(delegate = resultDelegate) }
    }

    /**
     * Runs a OCR operation on a document.
     */
    @JvmStatic
    fun recognizeOnDocument(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licInfo, resultDelegate) {
            submitDocumentOcr(argsAsJson = argsAsJson, delegate = resultDelegate)
        }
    }

    /**
     * Runs a OCR operation on images.
     * Returns the result of the OCR performed on the images list.
     */
    @JvmStatic
    fun recognizeOnImages(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licInfo, resultDelegate) {
            submitImagesOcr(argsAsJson = argsAsJson, delegate = resultDelegate)
        }
    }

    /**
     * Deserialization and the language check run synchronously inside the runFunction block, so
     * their exceptions surface there rather than through the delegate; only loading and
     * recognition go to the thread pool.
     */
    private fun submitDocumentOcr(argsAsJson: JSONObject, delegate: SBResultDelegate) {
        val args = argsAsJson.deserialize(SBDPerformOcrOnDocumentArguments::class.java)

        // `languages` list check
        args.ocrConfiguration.checkLanguageList()

        SBWrapper.threadPool.execute {
            performOcrOnDocument(args, delegate)
        }
    }

    private fun performOcrOnDocument(
        arguments: SBDPerformOcrOnDocumentArguments,
        delegate: SBResultDelegate,
    ) {
        try {
            // getOrThrow turns a failed load into an exception, which the catch below delivers as
            // a failure.
            val document = SBDWrapper.documentApi.loadDocument(arguments.documentUuid).getOrThrow()

            // Apply the requested OCR configuration to the engine
            val ocrEngine = SBDWrapper.ocrEngine
            // The language list becomes a set, so duplicates such as two "eng" entries collapse to
            // one. The engine mode is passed through unchanged.
            ocrEngine.setOcrConfig(OcrEngineManager.OcrConfig(
                arguments.ocrConfiguration.engineMode,
                arguments.ocrConfiguration.languages.toSet(),
            ))

            val ocrResult = ocrEngine.recognizeFromDocument(document).getOrThrow()

            // Maps the engine's result to the wrapper's result type and serializes it with the
            // shared gson instance.
            val result = SBDWrapperOcrResult.fromNativeOcrResult(ocrResult)
            val resultJson = SBWrapper.gson.toJSONObject(result)

            delegate.sendResultOnMainThread(resultJson)
        } catch (e: Throwable) {
            // Catching Throwable routes every error, including Errors, to the delegate instead of
            // letting it escape on the pool thread.
            delegate.sendFailureOnMainThread(e)
        }
    }

    private fun submitImagesOcr(argsAsJson: JSONObject, delegate: SBResultDelegate) {
        val args = argsAsJson.deserialize(SBDPerformOcrOnImagesArguments::class.java)

        // The empty-list check runs before the language check, so an empty list fails with
        // NoImages even if the languages are also invalid.
        if (args.images.isEmpty()) {
            throw SBWrapperError.NoImages()
        }

        // `languages` list check
        args.ocrConfiguration.checkLanguageList()

        SBWrapper.threadPool.execute {
            performOcrOnImages(args, delegate)
        }
    }

    private fun performOcrOnImages(
        arguments: SBDPerformOcrOnImagesArguments,
        delegate: SBResultDelegate,
    ) {
        // The list is filled one image at a time so a failure partway can still close what was
        // opened. For example, if the third image throws, the first two refs are closed.
        val imageRefs = mutableListOf<ImageRef>()
        try {
            arguments.images.mapTo(imageRefs, SBImageInput::imageRef)
        } catch (e: Throwable) {
            imageRefs.forEach(ImageRef::close)
            delegate.sendFailureOnMainThread(e)
            return
        }

        try {
            // Apply the requested OCR configuration to the engine
            val ocrEngine = SBDWrapper.ocrEngine
            ocrEngine.setOcrConfig(OcrEngineManager.OcrConfig(
                arguments.ocrConfiguration.engineMode,
                arguments.ocrConfiguration.languages.toSet(),
            ))

            val ocrResult = ocrEngine.recognizeFromImageRefs(imageRefs).getOrThrow()

            val result = SBDWrapperOcrResult.fromNativeOcrResult(ocrResult)
            val resultJson = SBWrapper.gson.toJSONObject(result)

            delegate.sendResultOnMainThread(resultJson)
        } catch (e: Throwable) {
            delegate.sendFailureOnMainThread(e)
        } finally {
            // Closes the refs on success and failure alike, after the result or failure has
            // already been handed to the delegate.
            imageRefs.forEach(ImageRef::close)
        }
    }

    /**
     * Runs directly in the runFunction block, without the thread pool, and reads state only.
     */
    private fun sendOcrConfigs(delegate: SBResultDelegate) {
        // Reports the blobs directory as a file URI string.
        val blobsLocation = Uri.fromFile(SBDWrapper.blobManager.ocrBlobsDirectory).toString()

        val languages = SBDWrapper.ocrEngine.installedLanguages.toList()

        val result = SBDOcrConfigsResult(blobsLocation, languages)

        val resultJson = SBWrapper.gson.toJSONObject(result)

        delegate.sendResultOnMainThread(resultJson)
    }
}
