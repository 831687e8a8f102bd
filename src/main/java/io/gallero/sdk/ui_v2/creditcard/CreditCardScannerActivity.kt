/*
 * Hosts the credit card scanner screen in an activity and turns its outcome into a Result. The
 * view reports a scanned card through finishWithResult and a user close through onCancelScanning.
 * forceClose reuses that cancel path with an OperationCanceledError. Callers can launch the screen
 * with ResultContract, whose instantiateResult maps the returned code, card and error to a Result.
 * They can also use the companion's deprecated newIntent together with extractResult, which
 * delegates to that same contract.
 */
package io.gallero.sdk.ui_v2.creditcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardScannerActivity

class CreditCardScannerActivity : BaseCreditCardScannerActivity() {

    override val createView: @Composable (CreditCardScannerScreenConfiguration) -> Unit = {
        CreditCardScannerView(
            Modifier.fillMaxSize(),
            it,
            onCreditCardScanned = ::finishWithResult,
            onCreditCardScannerClosed = ::onCancelScanning,
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * Sends cancellation through the same callback the view uses when the user closes the screen,
     * carrying an OperationCanceledError instead of a card.
     */
    override fun forceClose() {
        onCancelScanning(
            Result.OperationCanceledError(
                "Force close invoked"
            )
        )
    }

    class ResultContract : InternalResultContract<Result<CreditCardScannerUiResult>>(
        CreditCardScannerActivity::class.java
    ) {
        override fun instantiateResult(
            resultCode: Int,
            result: CreditCardScannerUiResult?,
            error: Result.Failure?
        ): Result<CreditCardScannerUiResult> =
            if (resultCode == Activity.RESULT_OK && result != null)
                /**
                 * Success needs both RESULT_OK and a non-null card. For example, RESULT_OK with a
                 * null card falls to the else branch, and with no error supplied it yields
                 * UnknownError.
                 */
                Result.Success(result)
            else
                error ?: Result.UnknownError("No result available")
    }

    companion object : BaseActivity.RtuCompanion<Result<CreditCardScannerUiResult>> {

        @Suppress("DeprecatedCallableAddReplaceWith")
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: CreditCardScannerScreenConfiguration): Intent {
            return newIntentInternal(context, CreditCardScannerActivity::class.java, scannerConfiguration)
        }

        /**
         * Extracts the result from the given intent.
         *
         * @param resultCode The result code from the [Activity.onActivityResult] or [ActivityResultCallback] method.
         * @param data The intent data from the [Activity.onActivityResult] or [ActivityResultCallback] method.
         * @return The extracted result.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<CreditCardScannerUiResult> {
            // Parsing goes through ResultContract, so the legacy path and the AndroidX path map
            // results identically.
            return ResultContract().parseResult(resultCode, data)
        }

        /**
         * Calling this method will close the scanner screen.
         * It will always give a negative result
         */
        @JvmStatic
        fun forceClose(context: Context) {
            // Passes keepResult = false, in line with the negative result the doc comment above
            // promises.
            BaseActivity.forceCloseInternal(context, CreditCardScannerActivity::class.java, keepResult = false)
        }
    }
}
