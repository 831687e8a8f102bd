/*
 * Runs the document data extractor screen as an activity: the companion builds launch intents,
 * closes a running instance from outside and turns a returned intent into a Result. The composable
 * view reports either an extracted result, which finishes the activity with it, or a close result,
 * which goes through cancellation. ResultContract maps an OK code with a present result to success
 * and anything else to the supplied failure or an unknown error.
 */
package io.gallero.sdk.ui_v2.documentdata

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
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorActivity

class DocumentDataExtractorActivity : BaseDocumentDataExtractorActivity() {

    /**
     * The companion implements RtuCompanion typed to a Result of the UI result, so callers can
     * launch, parse and close without holding an instance.
     */
    companion object : BaseActivity.RtuCompanion<Result<DocumentDataExtractorUiResult>> {

        /**
         * Creating an [Intent] to start this activity
         *
         * @deprecated Migrate to new AndroidX Result API. Please see ResultContract.
         */
        @Deprecated(message = "Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: DocumentDataExtractorScreenConfiguration,
        ) = BaseDocumentDataExtractorActivity.newIntentInternal(
            context = context,
            activityClass = DocumentDataExtractorActivity::class.java,
            scannerConfiguration = scannerConfiguration
        )

        /** Extracts a result from this activity. Call in your [ActivityResultContract.parseResult] method. */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<DocumentDataExtractorUiResult> {
            // Parsing goes through a fresh ResultContract, so legacy result callbacks and contract
            // users decode results by the same rules.
            return ResultContract().parseResult(resultCode, data)
        }

        /** Closes a running instance of this Activity, invoked **externally**. */
        @JvmStatic
        fun forceClose(context: Context) =
            BaseActivity.forceCloseInternal(context, DocumentDataExtractorActivity::class.java, false)
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * An internal force close is reported through cancellation as an operation-canceled error,
     * never as a success.
     */
    override fun forceClose() = onCancelScanning(Result.OperationCanceledError("Force close invoked"))

    override val createView: @Composable (DocumentDataExtractorScreenConfiguration) -> Unit = { configuration ->
        DocumentDataExtractorView(
            modifier = Modifier.fillMaxSize(),
            configuration = configuration,
            onDocumentExtracted = { result ->
                finishWithResult(result)
            },
            onDocumentExtractorClosed = { result ->
                onCancelScanning(result)
            },
        )
    }

    class ResultContract : BaseDocumentDataExtractorActivity.InternalResultContract<Result<DocumentDataExtractorUiResult>>(
        compatClass = DocumentDataExtractorActivity::class.java
    ) {
        override fun instantiateResult(
            resultCode: Int,
            result: DocumentDataExtractorUiResult?,
            error: Result.Failure?,
        ): Result<DocumentDataExtractorUiResult> = when {
            // Success needs both RESULT_OK and a non-null result; for example RESULT_OK with a
            // null result and null error yields UnknownError("No result available"), while a
            // canceled code with an error returns that error.
            resultCode == Activity.RESULT_OK && result != null -> Result.Success(result)
            else -> error ?: Result.UnknownError("No result available")
        }
    }

}
