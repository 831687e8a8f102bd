/*
 * Shows the text pattern scanner view and returns its outcome to the caller. A scanned result goes
 * to finishWithResult, and closing or forceClose goes to onCancelScanning. ResultContract turns
 * the returned code and data back into a Result. The companion gives the older intent,
 * result-extraction and force-close entry points, each tied to this activity class.
 */
package io.gallero.sdk.ui_v2.textpattern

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
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternScannerActivity

class TextPatternScannerActivity : BaseTextPatternScannerActivity() {

    /**
     * Fills the screen with the scanner view for the given configuration. The scanned value goes
     * to finishWithResult, and the close argument goes to onCancelScanning.
     */
    override val createView: @Composable (TextPatternScannerScreenConfiguration) -> Unit = { config ->
        TextPatternScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = config,
            onTextPatternScanned = { finishWithResult(it) },
            onTextPatternScannerClosed = { onCancelScanning(it) },
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * Reports a Result.OperationCanceledError through the normal cancel path, not a success.
     */
    override fun forceClose() {
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    class ResultContract :
        BaseTextPatternScannerActivity.InternalResultContract<Result<TextPatternScannerUiResult>>(
            TextPatternScannerActivity::class.java
        ) {
        /**
         * Success needs both RESULT_OK and a non-null result. For example, RESULT_OK with a null
         * result and a null error gives UnknownError("No result available"). Any other code
         * returns the given error, or that same UnknownError if there is none.
         */
        override fun instantiateResult(
            resultCode: Int,
            result: TextPatternScannerUiResult?,
            error: Result.Failure?
        ): Result<TextPatternScannerUiResult> {
            if (resultCode == Activity.RESULT_OK && result != null) {
                return Result.Success(result)
            }
            return error ?: Result.UnknownError("No result available")
        }
    }

    companion object : BaseActivity.RtuCompanion<Result<TextPatternScannerUiResult>> {
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: TextPatternScannerScreenConfiguration
        ) =
            newIntentInternal(context, TextPatternScannerActivity::class.java, scannerConfiguration)

        /**
         * Parses through a new ResultContract, so the older onActivityResult path and the contract
         * path produce the same Result.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?) =
            ResultContract().parseResult(resultCode, data)

        @JvmStatic
        fun forceClose(context: Context) {
            // Targets this activity class; its result is not kept.
            forceCloseInternal(context, TextPatternScannerActivity::class.java, keepResult = false)
        }
    }
}
