package io.gallero.sdk_wrapper.document.operations.recognizers.doc_data_extractor

import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import org.json.JSONObject

/**
 * Extracts a document's data from an image: `{image: SBImageInput, configuration?:
 * DocumentDataExtractorConfiguration}` in, the DocumentDataExtractionResult's JSON out.
 */
object SBDDocDataExtractorRecognizer {

    /**
     * Needs initialization and a valid license. The arguments are read and the extractor set up on
     * the calling thread; the extraction runs on the wrapper's pool and answers through the delegate.
     */
    @JvmStatic
    fun recognize(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licInfo, resultDelegate) {
            val image = SBWrapper.gson.fromJson(argsAsJson.getJSONObject("image").toString(), SBImageInput::class.java)
            val configuration = argsAsJson.optJSONObject("configuration")?.let(::DocumentDataExtractorConfiguration)
                ?: DocumentDataExtractorConfiguration.default()
            val extractor = SBDWrapper.docDataExtractor
            extractor.setConfiguration(configuration).getOrThrow()
            SBWrapper.threadPool.execute { recognize(image, extractor, resultDelegate) }
        }
    }

    private fun recognize(image: SBImageInput, extractor: DocumentDataExtractor, delegate: SBResultDelegate) {
        try {
            // The image and the result are both closed once the result is serialized.
            image.imageRef.use { imageRef ->
                extractor.run(imageRef).getOrThrow().use { sendResultOnMainThread(delegate, it.toJson()) }
            }
        } catch (e: Throwable) {
            LoggerProvider.logger.e(SBWrapper.loggerTag, e.message)
            sendFailureOnMainThread(delegate, e)
        }
    }
}
