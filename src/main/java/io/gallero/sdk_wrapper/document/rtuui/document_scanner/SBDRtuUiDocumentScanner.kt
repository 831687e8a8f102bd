package io.gallero.sdk_wrapper.document.rtuui.document_scanner

import android.app.Activity
import android.content.Intent
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.document.DocumentScannerActivity
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendCanceledOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultWithStatusOnMainThread
import org.json.JSONObject

/**
 * One run of the document scanner screen started from the wrapper: builds the
 * [DocumentScanningFlow] from JSON, starts [DocumentScannerActivity] for [requestCode] and turns
 * its result, the scanned document, into the JSON the delegate resolves with
 * ({"status": "OK", "data": document with its uuid and pages} or {"status": "CANCELED"}).
 */
class SBDRtuUiDocumentScanner(
    private val configurationAsJSON: JSONObject,
    private val resultDelegate: SBResultDelegate,
) {
    private val resultContract = DocumentScannerActivity.ResultContract()

    /** Request code of the document scanner activity; SBDRtuUi matches results on it. */
    val requestCode: Int = REQUEST_CODE

    /**
     * Parses the configuration (throwing on malformed JSON, which runFunction reports to the
     * delegate) and starts the activity.
     */
    fun createIntentAndStartActivity(activity: Activity) {
        val intent = resultContract.createIntent(activity, DocumentScanningFlow(configurationAsJSON))
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Resolves the delegate with the scanned document; a cancelled screen resolves as CANCELED, a
     * failure (e.g. the document could not be loaded) rejects with its message.
     */
    fun handleActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED) {
            sendCanceledOnMainThread(resultDelegate)
            return
        }
        when (val result = resultContract.parseResult(resultCode, data)) {
            is Result.Success -> sendResultWithStatusOnMainThread(resultDelegate, result.data.toJson())
            is Result.Failure -> resultDelegate.sendFailureOnMainThread(result)
        }
    }

    companion object {
        const val REQUEST_CODE = 280400
    }
}
