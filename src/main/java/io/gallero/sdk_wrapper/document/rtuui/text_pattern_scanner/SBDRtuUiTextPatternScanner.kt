package io.gallero.sdk_wrapper.document.rtuui.text_pattern_scanner

import android.app.Activity
import android.content.Intent
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.textpattern.TextPatternScannerActivity
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendCanceledOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultWithStatusOnMainThread
import org.json.JSONObject

/**
 * One run of the text pattern scanner screen started from the wrapper: builds the screen configuration
 * from JSON, starts [TextPatternScannerActivity] for [requestCode] and turns its result into the JSON the
 * delegate resolves with ({"status": "OK", "data": result} or {"status": "CANCELED"}).
 */
class SBDRtuUiTextPatternScanner(
    private val configurationAsJSON: JSONObject,
    private val resultDelegate: SBResultDelegate,
) {

    /** Request code of the activity; the plugin lists it so the result comes back here. */
    val requestCode: Int = REQUEST_CODE

    private val resultContract = TextPatternScannerActivity.ResultContract()

    /**
     * Parses the configuration (throwing on malformed JSON, which runFunction reports to the
     * delegate) and starts the activity.
     */
    fun createIntentAndStartActivity(activity: Activity) {
        val configuration = TextPatternScannerScreenConfiguration(configurationAsJSON)
        val intent = resultContract.createIntent(activity, configuration)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Resolves the delegate with the screen's result; a cancelled screen (or one closed without a
     * result) resolves as CANCELED, a failure rejects with its message.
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
        const val REQUEST_CODE = 280407
    }
}
