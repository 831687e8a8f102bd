package io.gallero.sdk_wrapper.document.operations.barcode.parsing

import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/**
 * The plugin's barcode document parsing: the text of a barcode → `{success, parsedDocument}`, the
 * document of whichever format the text holds. It needs an initialized wrapper and a valid licence.
 */
object SBDBarcodeDocumentParser {

    @JvmStatic
    fun parseDocument(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(info, resultDelegate) {
            // Decoded and the parser made on the calling thread, so bad arguments fail through
            // runFunction before any background work starts.
            val arguments = argsAsJSON.deserialize(SBDParseBarcodeDocumentArguments::class.java)
            val parser = SBDWrapper.barcodeDocumentParser
            SBWrapper.threadPool.execute {
                try {
                    parser.parse(arguments.rawText).getOrThrow().use {
                        resultDelegate.sendResultOnMainThread(it.toJson())
                    }
                } catch (e: Throwable) {
                    LoggerProvider.logger.e(SBWrapper.loggerTag, e.message)
                    resultDelegate.sendFailureOnMainThread(e)
                }
            }
        }
    }
}
