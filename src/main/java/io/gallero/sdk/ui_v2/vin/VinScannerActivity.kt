/*
 * Runs the VIN scanner screen as an activity and returns its outcome to the caller as a Result.
 * The composable view reports either a scanned result, which finishes the activity with that
 * result, or a close reason, which cancels scanning. A nested result contract and companion
 * helpers let callers start the activity, read the returned intent, and close a running scanner
 * from outside.
 */
package io.gallero.sdk.ui_v2.vin

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import io.gallero.sdk.ui_v2.vin.screen.BaseVinScannerActivity

class VinScannerActivity : BaseVinScannerActivity() {

    /**
     * The view has two callbacks, and each one ends the activity in a different way: finishing
     * with a scanned result, or cancelling with the given reason.
     */
    override val createView: @Composable (VinScannerScreenConfiguration) -> Unit = { configuration ->
        VinScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = configuration,
            onVinScanned = { result -> finishWithResult(result) },
            onVinScannerClosed = { closeReason -> onCancelScanning(closeReason) }
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    class ResultContract : InternalResultContract<Result<VinScannerUiResult>>(VinScannerActivity::class.java) {
        // A Success is returned only when resultCode is RESULT_OK and a result is present. For
        // example, RESULT_OK with a null result falls through to the supplied error, or to
        // UnknownError if there is none.
        override fun instantiateResult(
            resultCode: Int,
            result: VinScannerUiResult?,
            error: Result.Failure?
        ): Result<VinScannerUiResult> =
            if (resultCode == RESULT_OK && result != null) Result.Success(result)
            else error ?: Result.UnknownError("No result available")
    }

    /**
     * Forced closing goes through the normal cancel path, so the caller receives an
     * OperationCanceledError.
     */
    override fun forceClose() {
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    companion object : BaseActivity.RtuCompanion<Result<VinScannerUiResult>> {
        @JvmStatic
        @Suppress("DEPRECATION")
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        fun newIntent(context: Context, scannerConfiguration: VinScannerScreenConfiguration): Intent =
                newIntentInternal(context, VinScannerActivity::class.java, scannerConfiguration)

        /**
         * Extract scanning result from [resultCode] and [data].
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<VinScannerUiResult> =
                ResultContract().parseResult(resultCode, data)

        /**
         * Closes a running VIN scanner using only a Context, without holding a reference to the
         * activity.
         */
        @JvmStatic
        fun forceClose(context: Context) {
            BaseActivity.forceCloseInternal(context, VinScannerActivity::class.java, false)
        }
    }
}
