package io.gallero.sdk_wrapper.document.operations.doc_detection

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDDocumentDetection {

    /**
     * Finds the document on an image (`{image, configuration}`) and crops it out; answers
     * DocumentScanningResult.toJson (the detection with its polygon and status, and the cropped
     * image's reference). Behind the licence check; the arguments are read on the calling thread,
     * the scan runs on the wrapper's pool.
     */
    @JvmStatic
    fun scanFromImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(licenseInfo, resultDelegate) {
                val args = argsAsJson.deserialize(SBDDocumentDetectionOnImage::class.java)
                SBWrapper.threadPool.execute { scanFromImageInternal(args, resultDelegate) }
            }
        }
    }

    private fun scanFromImageInternal(args: SBDDocumentDetectionOnImage, delegate: SBResultDelegate) {
        try {
            val scanner = SBDWrapper.documentScanner
            scanner.setConfiguration(args.configuration).getOrThrow()
            args.image.imageRef.use { imageRef ->
                scanner.scan(imageRef).getOrThrow().use { result ->
                    delegate.sendResultOnMainThread(result.toJson())
                }
            }
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }
}
