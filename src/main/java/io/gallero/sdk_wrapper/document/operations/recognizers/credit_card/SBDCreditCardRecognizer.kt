package io.gallero.sdk_wrapper.document.operations.recognizers.credit_card

import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import org.json.JSONObject

/**
 * Reads a credit card from an image: `{image: SBImageInput, configuration?: CreditCardScannerConfiguration}`
 * in, the CreditCardScanningResult's JSON out.
 */
object SBDCreditCardRecognizer {

    /**
     * Needs initialization and a valid license. The arguments are read and the scanner set up on
     * the calling thread; the scan runs on the wrapper's pool and answers through the delegate.
     */
    @JvmStatic
    fun recognize(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licInfo, resultDelegate) {
            val image = SBWrapper.gson.fromJson(argsAsJson.getJSONObject("image").toString(), SBImageInput::class.java)
            val configuration = argsAsJson.optJSONObject("configuration")?.let(::CreditCardScannerConfiguration)
                ?: CreditCardScannerConfiguration.default()
            val scanner = SBDWrapper.creditCardScanner
            scanner.setConfiguration(configuration).getOrThrow()
            SBWrapper.threadPool.execute { recognize(image, scanner, resultDelegate) }
        }
    }

    private fun recognize(image: SBImageInput, scanner: CreditCardScanner, delegate: SBResultDelegate) {
        try {
            // The image and the result are both closed once the result is serialized.
            image.imageRef.use { imageRef ->
                scanner.run(imageRef).getOrThrow().use { sendResultOnMainThread(delegate, it.toJson()) }
            }
        } catch (e: Throwable) {
            LoggerProvider.logger.e(SBWrapper.loggerTag, e.message)
            sendFailureOnMainThread(delegate, e)
        }
    }
}
