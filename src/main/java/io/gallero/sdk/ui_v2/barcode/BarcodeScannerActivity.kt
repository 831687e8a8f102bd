/*
 * Hosts the barcode scanner's Compose screen and connects its callbacks to the activity: a scanned
 * result finishes the activity with that result, and closing the scanner cancels scanning.
 * Force-close and submit requests go through a callback that the view registers while it is shown,
 * held only weakly. `onCreate` sets up the results repository from the SDK. The companion object
 * offers intent creation, result extraction and force-close, and `ResultContract` turns a result
 * code plus an optional result or error into a `Result`.
 */
package io.gallero.sdk.ui_v2.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import java.lang.ref.WeakReference

class BarcodeScannerActivity : BaseBarcodeScannerActivity() {

    /**
     * Weak reference to force close callback.
     * It may be null if no BarcodeScannerView is displayed right now.
     */
    var forceCloseCallback = WeakReference<IForceCloseCallback>(null)

    /**
     * Does nothing when no view has registered a callback yet, or when the referenced callback has
     * been garbage collected.
     */
    override fun forceClose() {
        forceCloseCallback.get()?.forceClose()
    }

    /**
     * Behaves like forceClose: it does nothing unless a registered callback is still reachable.
     */
    override fun submitCurrentResult() {
        forceCloseCallback.get()?.submitCurrentResult()
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override var resultsRepository: ResultRepository<BarcodeScannerUiResultInternal>? = null

    /**
     * Every time the view registers a close interface, the weak reference is replaced, so only the
     * most recently registered callback receives forceClose and submitCurrentResult.
     */
    override val createView:
            @Composable (BarcodeScannerScreenConfiguration) -> Unit =
        { viewConfiguration ->
            BarcodeScannerView(
                modifier = Modifier
                    .fillMaxSize()
                    .semantics { testTagsAsResourceId = true },
                configuration = viewConfiguration,
                onBarcodeScanned = this::finishWithResult,
                onBarcodeScannerClosed = this::onCancelScanning,
                onCloseInterfaceRegistered = { callback ->
                    forceCloseCallback = WeakReference(callback)
                }
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // resultsRepository stays null until this assignment runs after super.onCreate, and it is
        // built from the application context rather than the activity.
        resultsRepository = GalleroSDK(applicationContext)
            .resultRepositoryForClass(BarcodeScannerUiResultInternal::class.java)
    }

    companion object : BaseActivity.RtuCompanion<Result<BarcodeScannerUiResult>> {
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: BarcodeScannerScreenConfiguration,
        ): Intent = BaseBarcodeScannerActivity.newIntentInternal(
            context = context,
            activityClass = BarcodeScannerActivity::class.java,
            scannerConfiguration = scannerConfiguration,
        )

        /**
         * Builds a new ResultContract and calls its parseResult, so callers of this legacy path
         * get the same success and failure mapping as the contract.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        override fun extractResult(
            resultCode: Int,
            data: Intent?
        ): Result<BarcodeScannerUiResult> =
            ResultContract().parseResult(resultCode, data)

        /**
         * keepResult defaults to false and is passed unchanged to the shared base implementation,
         * together with this activity class.
         */
        @JvmStatic
        fun forceClose(context: Context, keepResult: Boolean = false) =
            BaseActivity.forceCloseInternal(
                context = context,
                clazz = BarcodeScannerActivity::class.java,
                keepResult = keepResult,
            )
    }

    class ResultContract : BaseBarcodeScannerActivity.InternalResultContract<Result<BarcodeScannerUiResult>>(
        compatClass = BarcodeScannerActivity::class.java
    ) {
        override fun instantiateResult(
            resultCode: Int,
            result: BarcodeScannerUiResult?,
            error: Result.Failure?
        ): Result<BarcodeScannerUiResult> = if (resultCode == Activity.RESULT_OK && result != null) {
            Result.Success(result)
        } else {
            // In the else branch the supplied error is returned if there is one, and otherwise an
            // UnknownError with a fixed message.
            error ?: Result.UnknownError("No result available")
        }

        override fun getResultsRepository(): ResultRepository<BarcodeScannerUiResultInternal>? {
            // Uses appContext when it is set and falls back to SapSingleton.context otherwise; if
            // both are null, no repository is returned.
            return (appContext ?: SapSingleton.context)?.let { GalleroSDK(it) }
                ?.resultRepositoryForClass(BarcodeScannerUiResultInternal::class.java)
        }
    }
}
