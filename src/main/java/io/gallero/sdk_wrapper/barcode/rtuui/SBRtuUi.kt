/*
 * Launches the barcode scanner activity from a JSON configuration and tracks one active scanner.
 * Activity results and barcode-mapping replies are routed back to that scanner.
 * startBarcodeScanner and forceCloseBarcodeScanner run through SBWrapper.runFunction with the
 * license and delegate. The host must forward onActivityResult so that the matching scanner can
 * handle its result and then be cleared. Starting another scanner replaces the tracked reference.
 */
package io.gallero.sdk_wrapper.barcode.rtuui

import android.app.Activity
import android.content.Intent
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendSuccessOnMainThread
import org.json.JSONObject

object SBRtuUi {

    /**
     * Assigned after the activity is started and cleared on force close or once its result is
     * handled; the mapper and result callbacks do nothing while it is null.
     */
    private var activeScanner: SBRtuUiBarcodeScanner? = null

    //  wrapper methods
    fun startBarcodeScanner(
        activity: Activity, licenseInfo: LicenseInfo, configurationAsJSON: JSONObject,
        resultDelegate: SBResultDelegate, resultContract: BarcodeScannerActivity.ResultContract,
        wrapperMapBarcodeItemCallback: ((barcodeItemAsJSON: JSONObject) -> Unit)? = null
    ): Unit? =
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            startScanner(
                configurationAsJSON,
                resultDelegate,
                resultContract,
                wrapperMapBarcodeItemCallback,
                activity
            )
        }

    fun forceCloseBarcodeScanner(
        activity: Activity, licenseInfo: LicenseInfo, resultDelegate: SBResultDelegate
    ): Unit? =
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            closeScanner(activity, resultDelegate)
        }

    fun onBarcodeItemMapper(
        barcodeItemUUID: String,
        barcodeMappedDataAsJSON: JSONObject? = null
    ) {
        // Looks up the pending callback pair for this item UUID; an unknown UUID or no active
        // scanner does nothing. If the JSON is null or fails to parse, the second callback's
        // onError runs instead of onResult.
        activeScanner?.barcodeMappingResults?.get(barcodeItemUUID)?.let {
            val barcodeMappedData = barcodeMappedDataAsJSON?.let { json ->
                runCatching {
                    BarcodeMappedData(json)
                }.onFailure { error ->
                    LoggerProvider.getLogger().e(SBWrapper.loggerTag, error.message)
                }.getOrNull()
            }
            if (barcodeMappedData != null) {
                it.first.onResult(barcodeMappedData)
            } else {
                it.second.onError()
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        activeScanner?.requestCode?.let {
            if (requestCode == it) {
                activeScanner?.handleActivityResult(resultCode, data)
                // Cleared after handling so that a later result carrying the same request code is
                // not routed to a finished scanner.
                activeScanner = null
                return true
            }
        }
        return false
    }

    //  private methods
    private fun startScanner(
        configurationAsJSON: JSONObject,
        delegate: SBResultDelegate,
        contract: BarcodeScannerActivity.ResultContract,
        callback: ((JSONObject) -> Unit)? = null,
        activity: Activity
    ) {
        val scanner = SBRtuUiBarcodeScanner(configurationAsJSON, delegate, contract, callback)
        scanner.createIntentAndStartActivity(activity)
        // Stored only after the start call returns, so if starting throws, the previously tracked
        // scanner is kept.
        activeScanner = scanner
    }

    private fun closeScanner(activity: Activity, delegate: SBResultDelegate) {
        BarcodeScannerActivity.forceClose(activity, false)
        activeScanner = null
        delegate.sendSuccessOnMainThread()
    }

}
