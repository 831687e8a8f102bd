package io.gallero.sdk_wrapper.barcode.rtuui

import android.app.Activity
import android.content.Intent
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendCanceledOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultWithStatusOnMainThread
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * One run of the barcode scanner screen started from the wrapper: builds the screen
 * configuration from JSON, starts [BarcodeScannerActivity] for [requestCode] and turns its result
 * into the JSON the delegate resolves with ({"status": "OK", "data": result} or
 * {"status": "CANCELED"}).
 *
 * With a [wrapperMapBarcodeItemCallback] it is also the screen's item mapper: each item is sent
 * to the host as JSON and its callbacks are kept in [barcodeMappingResults] under the item's
 * UUID (text + extension + "_" + format, as the host builds it) until the host answers through
 * [SBRtuUi.onBarcodeItemMapper].
 */
class SBRtuUiBarcodeScanner(
    private val configurationAsJSON: JSONObject,
    private val resultDelegate: SBResultDelegate,
    private val resultContract: BarcodeScannerActivity.ResultContract,
    private val wrapperMapBarcodeItemCallback: ((barcodeItemAsJSON: JSONObject) -> Unit)? = null,
) : BarcodeItemMapper {

    /** Request code of the barcode scanner activity; the host releases its mapper call on it. */
    val requestCode: Int = REQUEST_CODE

    /** Pending mappings by item UUID: the screen's result and error callbacks. */
    val barcodeMappingResults =
        ConcurrentHashMap<String, Pair<BarcodeMappingResultCallback, BarcodeMappingErrorCallback>>()

    /**
     * Parses the configuration (throwing on malformed JSON, which runFunction reports to the
     * delegate), hooks this object in as item mapper when the host gave a callback, and starts
     * the activity.
     */
    fun createIntentAndStartActivity(activity: Activity) {
        val configuration = BarcodeScannerScreenConfiguration(configurationAsJSON)
        if (wrapperMapBarcodeItemCallback != null) {
            when (val useCase = configuration.useCase) {
                is SingleScanningMode -> useCase.barcodeInfoMapping.barcodeItemMapper = this
                is MultipleScanningMode -> useCase.barcodeInfoMapping.barcodeItemMapper = this
                else -> Unit
            }
        }
        val intent = resultContract.createIntent(activity, configuration)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Resolves the delegate with the screen's result; a cancelled screen (or one closed without a
     * result) resolves as CANCELED, a failure rejects with its message. Pending mappings are
     * dropped, since the screen that waited for them is gone.
     */
    fun handleActivityResult(resultCode: Int, data: Intent?) {
        barcodeMappingResults.clear()
        if (resultCode == Activity.RESULT_CANCELED) {
            sendCanceledOnMainThread(resultDelegate)
            return
        }
        when (val result = resultContract.parseResult(resultCode, data)) {
            is Result.Success -> sendResultWithStatusOnMainThread(resultDelegate, result.data.toJson())
            is Result.Failure -> resultDelegate.sendFailureOnMainThread(result)
        }
    }

    override fun mapBarcodeItem(
        barcodeItem: BarcodeItem,
        result: BarcodeMappingResultCallback,
        onError: BarcodeMappingErrorCallback,
    ) {
        // Only set as mapper when the host gave a callback (createIntentAndStartActivity).
        val itemJson = barcodeItem.toJson()
        barcodeMappingResults[barcodeItemUuid(itemJson)] = result to onError
        wrapperMapBarcodeItemCallback?.invoke(itemJson)
    }

    private fun barcodeItemUuid(item: JSONObject): String =
        item.optString("text") + item.optString("upcEanExtension") + "_" + item.optString("format")

    companion object {
        const val REQUEST_CODE = 280302
    }
}
