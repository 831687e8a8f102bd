package io.gallero.sdk_wrapper.document.operations.barcode.detection

import io.gallero.sdk_wrapper.barcode.operations.detection.SBDetectBarcodes
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/**
 * The plugin's barcode detection: hands the call to [SBDetectBarcodes] with the licence info and
 * the SDK's scanner (and, for PDFs, its page image extractor). Detection itself needs no valid
 * licence.
 */
object SBDBarcodesDetection {

    /**
     * `{image, configuration}` → the scan result's JSON.
     */
    @JvmStatic
    fun detectOnImage(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        // Returns when the licence info can't be read, since the delegate has already been answered.
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        val scanner = runCatching { SBDWrapper.barcodeScanner }
            .getOrElse { resultDelegate.sendFailureOnMainThread(it); return }
        SBDetectBarcodes.detectOnImage(info, argsAsJSON, scanner, resultDelegate)
    }

    /**
     * `{pdfFileUri, configuration}` → every page's barcodes merged into one scan result's JSON.
     */
    @JvmStatic
    fun detectOnPdf(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        val scanner = runCatching { SBDWrapper.barcodeScanner }
            .getOrElse { resultDelegate.sendFailureOnMainThread(it); return }
        SBDetectBarcodes.detectOnPdf(info, argsAsJSON, SBDWrapper.pdfImagesExtractor, scanner, resultDelegate)
    }
}
