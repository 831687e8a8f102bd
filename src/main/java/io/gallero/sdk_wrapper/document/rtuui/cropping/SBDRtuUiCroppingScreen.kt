package io.gallero.sdk_wrapper.document.rtuui.cropping

import android.app.Activity
import android.content.Intent
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui_v2.document.CroppingActivity
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendCanceledOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultWithStatusOnMainThread
import org.json.JSONObject

/**
 * One run of the cropping screen started from the wrapper: builds the [CroppingConfiguration]
 * from JSON, starts [CroppingActivity] for [requestCode] and turns its result into the JSON the
 * delegate resolves with: {"status": "OK", "data": the cropped page as stored in its document},
 * or {"status": "CANCELED"}.
 */
class SBDRtuUiCroppingScreen(
    private val configurationAsJSON: JSONObject,
    private val resultDelegate: SBResultDelegate,
) {
    private val resultContract = CroppingActivity.ResultContract()

    /** Kept from the start to load the cropped page's document once the screen returns. */
    private var appContext: android.content.Context? = null

    /** Request code of the cropping activity; SBDRtuUi matches results on it. */
    val requestCode: Int = REQUEST_CODE

    /**
     * Parses the configuration (throwing on malformed JSON or missing uuids, which runFunction
     * reports to the delegate) and starts the activity.
     */
    fun createIntentAndStartActivity(activity: Activity) {
        appContext = activity.applicationContext
        val intent = resultContract.createIntent(activity, CroppingConfiguration(configurationAsJSON))
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Resolves the delegate with the cropped page read back from its document; a cancelled screen
     * resolves as CANCELED, a failure (the crop failed, or the page is gone) rejects.
     */
    fun handleActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED && data == null) {
            sendCanceledOnMainThread(resultDelegate)
            return
        }
        when (val result = resultContract.parseResult(resultCode, data)) {
            is Result.Success -> {
                val cropped = result.data
                val page = appContext?.let { GalleroSDK(it).documentApi.loadDocument(cropped.documentUuid) }
                    ?.getOrNull()?.pageWithId(cropped.pageUuid)
                if (page != null) {
                    sendResultWithStatusOnMainThread(resultDelegate, JSONObject(page.toJson()))
                } else {
                    resultDelegate.sendFailureOnMainThread(
                        Result.IllegalStateError("Page ${cropped.pageUuid} of document ${cropped.documentUuid} not found")
                    )
                }
            }
            is Result.Failure -> resultDelegate.sendFailureOnMainThread(result)
        }
    }

    companion object {
        const val REQUEST_CODE = 280403
    }
}
