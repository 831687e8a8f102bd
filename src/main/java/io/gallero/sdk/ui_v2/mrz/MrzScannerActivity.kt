package io.gallero.sdk.ui_v2.mrz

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
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzScannerActivity

class MrzScannerActivity : BaseMrzScannerActivity() {

    /**
     * Both callbacks end the screen: an extracted result finishes with that result, and a cancel
     * forwards its failure reason to onCancelScanning.
     */
    override val createView: @Composable (MrzScannerScreenConfiguration) -> Unit = { configuration ->
        MrzScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = configuration,
            onMrzScanned = { result: MrzScannerUiResult ->
                finishWithResult(result)
            },
            onMrzScannerClosed = { closeReason: Result.Failure ->
                onCancelScanning(closeReason)
            },
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun forceClose() {
        // A forced close is reported like a user cancel, as an OperationCanceledError passed to
        // onCancelScanning.
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    companion object : BaseActivity.RtuCompanion<Result<MrzScannerUiResult>> {
        /**
         * Creates a new Intent to start the MRZ Scanner.
         *
         * @param context The context used to create the intent.
         * @param scannerConfiguration The configuration for the MRZ Scanner.
         *
         * @return The Intent for starting the MRZ Scanner Activity.
         */
        @Deprecated(
            message = "Migrate to new AndroidX Result API. Please see ResultContract.",
        )
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: MrzScannerScreenConfiguration,
        ): Intent {
            return BaseMrzScannerActivity.newIntentInternal(context, MrzScannerActivity::class.java, scannerConfiguration)
        }

        /**
         * Use this method to extract the Result from an ActivityResult.
         *
         * This method will never return Result.Success result in case where no Result could be retrieved from the ActivityResult Intent.
         *
         * @param resultCode ActivityResult resultCode Integer.
         * @param data ActivityResult Intent.
         *
         * @return The Result for Success, Error and Cancellation.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<MrzScannerUiResult> =
            ResultContract().parseResult(resultCode, data)

        /**
         * Use this method to forcibly close the running SDK MRZ Scanner Activity.
         *
         * @param context Context of any kind.
         */
        @JvmStatic
        fun forceClose(context: Context) {
            BaseActivity.forceCloseInternal(context, MrzScannerActivity::class.java, false)
        }
    }

    /**
     * An {@link ActivityResultContract} that can be registered for handling this SDK MRZ Scanner Activity result.
     */
    class ResultContract : BaseMrzScannerActivity.InternalResultContract<Result<MrzScannerUiResult>>(MrzScannerActivity::class.java) {

        override fun instantiateResult(
            resultCode: Int,
            result: MrzScannerUiResult?,
            error: Result.Failure?,
        ): Result<MrzScannerUiResult> {
            // Success needs both RESULT_OK and a non-null result. Otherwise the given error is
            // returned, or UnknownError when there is none. For example, RESULT_OK with a null
            // result yields UnknownError.
            return if (resultCode == Activity.RESULT_OK && result != null) Result.Success(result)
            else error ?: Result.UnknownError("No result available")
        }

    }
}
