package io.gallero.sdk_wrapper.document.operations.doc_analyzer

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDDocumentQualityAnalyzer {

    /**
     * Grades the quality of the document on an image (`{image, configuration}`) and answers
     * DocumentQualityAnalyzerResult.toJson. Behind the licence check; the arguments are read on
     * the calling thread, the analysis runs on the wrapper's pool.
     */
    @JvmStatic
    fun analyzeOnImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(licenseInfo, resultDelegate) {
                val args = argsAsJson.deserialize(SBDDocumentQualityAnalyzeOnImage::class.java)
                SBWrapper.threadPool.execute { analyzeOnImageInternal(args, resultDelegate) }
            }
        }
    }

    private fun analyzeOnImageInternal(args: SBDDocumentQualityAnalyzeOnImage, delegate: SBResultDelegate) {
        try {
            val analyzer = SBDWrapper.documentQualityAnalyzer
            analyzer.setConfiguration(args.configuration).getOrThrow()
            // The result is serialized before it closes, and the image closes after it, also
            // when the analysis throws.
            args.image.imageRef.use { imageRef ->
                analyzer.run(imageRef).getOrThrow().use { result ->
                    delegate.sendResultOnMainThread(result.toJson())
                }
            }
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }
}
