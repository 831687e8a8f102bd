package io.gallero.sdk_wrapper.document.operations.doc_data_extractor

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import org.json.JSONObject

/**
 * Document data extractor operations that work on documents already extracted.
 */
object SBDDocumentDataExtractor {

    /**
     * Verifies a document's parts against each other: the parts arrive as the plugin hands them
     * on (each a GenericDocument's JSONObject), the DocumentVerificationReport's JSON goes out.
     * Needs initialization and a valid license; the parts are read on the calling thread, the
     * verification runs on the wrapper's pool.
     */
    @JvmStatic
    fun verifyDocument(documentParts: List<Any?>, resultDelegate: SBResultDelegate) {
        val licInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licInfo, resultDelegate) {
            val parts = documentParts.map { GenericDocument(it as JSONObject) }
            val extractor = SBDWrapper.docDataExtractor
            SBWrapper.threadPool.execute {
                try {
                    val report = extractor.verifyDocument(parts).getOrThrow()
                    sendResultOnMainThread(resultDelegate, report.toJson())
                } catch (e: Throwable) {
                    LoggerProvider.logger.e(SBWrapper.loggerTag, e.message)
                    sendFailureOnMainThread(resultDelegate, e)
                } finally {
                    parts.forEach(GenericDocument::close)
                }
            }
        }
    }
}
