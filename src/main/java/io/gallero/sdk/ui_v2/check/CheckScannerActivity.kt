/*
 * Hosts the check scanner screen and turns its outcome into a Result for the caller. The inherited
 * createView renders CheckScannerView; a scanned check finishes the activity with that result, and
 * closing or a force close cancels it with a Failure. ResultContract reads the returned code and
 * data back into Success or Failure. The companion also serves older onActivityResult callers with
 * the same mapping.
 */
package io.gallero.sdk.ui_v2.check

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerUiResult
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerActivity
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

class CheckScannerActivity : BaseCheckScannerActivity() {

    override fun forceClose() {
        // A force close is delivered as a cancellation carrying OperationCanceledError, so the
        // caller receives a Failure instead of an empty result.
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    override val createView: @Composable (scannerConfiguration: CheckScannerScreenConfiguration) -> Unit =
        { configuration ->
            val onResult = remember(this) { { result: CheckScannerUiResult -> finishWithResult(result) }}
            val onCancel = remember(this) { { closeReason: Result.Failure -> onCancelScanning(closeReason) }}
            CheckScannerView(
                modifier = Modifier.fillMaxSize(),
                configuration = configuration,
                onCheckScanned = onResult,
                onCheckScannerClosed = onCancel
            )
        }

    class ResultContract :
        BaseCheckScannerActivity.InternalResultContract<Result<CheckScannerUiResult>>(CheckScannerActivity::class.java) {
        override fun instantiateResult(
            resultCode: Int,
            result: CheckScannerUiResult?,
            error: Result.Failure?
        ): Result<CheckScannerUiResult> {
            // Success needs both RESULT_OK and a non-null result: RESULT_OK with a null result
            // goes to the else branch. If no error was passed either, UnknownError is returned.
            return if (resultCode == Activity.RESULT_OK && result != null) {
                Result.Success(result)
            } else {
                error ?: Result.UnknownError("No result available")
            }
        }
    }

    companion object : BaseActivity.RtuCompanion<Result<CheckScannerUiResult>> {

        /**
         * @suppress
         */
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: CheckScannerScreenConfiguration): Intent {
            return BaseCheckScannerActivity.newIntentInternal(context, CheckScannerActivity::class.java, scannerConfiguration)
        }

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<CheckScannerUiResult> {
            // Reuses the contract's parsing, so the legacy path and the AndroidX path give the
            // same Result for the same code and data.
            return ResultContract().parseResult(resultCode, data)
        }

        /**
         * @suppress
         */
        @JvmStatic
        fun forceClose(context: Context) {
            BaseActivity.forceCloseInternal(context, CheckScannerActivity::class.java, false)
        }
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()
}
