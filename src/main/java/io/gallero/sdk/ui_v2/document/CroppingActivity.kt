/*
 * Hosts the cropping screen as an activity and turns its outcome into an activity result. The
 * composable is built from a CroppingConfiguration and reports one of two outcomes: a success
 * carrying document and page identifiers, which finishes the activity with a result, or a close
 * reason, which cancels. ResultContract maps the returned result code and payload to a Success or
 * a failure. The companion object builds launch intents, parses results and closes the activity
 * from outside.
 */
package io.gallero.sdk.ui_v2.document

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingResult
import io.gallero.sdk.ui_v2.document.screen.BaseCroppingActivity

/**
 * Activity for launching [CroppingView].
 *
 * # Usage:
 * Create a [CroppingConfiguration] object, then launch the activity through its result contract:
 * ```
 * // Initialize contract
 * val croppingContract = CroppingActivity.ResultContract()
 *
 * // Register contract
 * val croppingActivityResultLauncher = registerForActivityResult(croppingContract) { result ->
 *       handleScanningResult(result)
 * }
 *
 * // Use create contract intent method to create previously registered launcher intent
 * croppingActivityResultLauncher.launch(croppingContract.createIntent(context, croppingConfiguration))
 * ```
 * @see CroppingConfiguration
 * @see CroppingView
 */
class CroppingActivity : BaseCroppingActivity() {

    /**
     * The lambda receives the configuration as it. When cropping is closed, the first two callback
     * arguments are ignored and only the close reason reaches onCancelScanning.
     */
    override val createView: (@Composable (CroppingConfiguration) -> Unit) = {
        CroppingView(
            modifier = Modifier.fillMaxSize(),
            configuration = it,
            onSucceeded = { documentUuid, pageUuid ->
                finishWithResult(documentUuid = documentUuid, pageUuid = pageUuid)
            },
            onCroppingClosed = { _, _, closeReason ->
                onCancelScanning(closeReason)
            }
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * A forced close goes through onCancelCropping, while a close from the view goes through
     * onCancelScanning.
     */
    override fun forceClose() = onCancelCropping()

    class ResultContract :
        InternalResultContract<Result<CroppingResult>>(CroppingActivity::class.java) {

        // For example, RESULT_OK with a non-null result gives Success. RESULT_OK with a null
        // result, or any other code, gives the passed error, or an UnknownError when that error is
        // also null.
        override fun instantiateResult(resultCode: Int, result: CroppingResult?, error: Result.Failure?) =
            if (resultCode == RESULT_OK && result != null) {
                Result.Success(result)
            } else {
                error ?: Result.UnknownError(message = "No result available")
            }

    }

    companion object : BaseActivity.RtuCompanion<Result<CroppingResult>> {

        @JvmStatic
        @Deprecated(message = "Migrate to new AndroidX Result API. Please see ResultContract.")
        fun newIntent(context: Context, configuration: CroppingConfiguration): Intent {
            return newIntentInternal(context, CroppingActivity::class.java, configuration)
        }

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<CroppingResult> {
            // A new contract is built on each call, so this companion path parses results exactly
            // as the AndroidX contract does.
            return ResultContract().parseResult(resultCode, data)
        }


        @JvmStatic
        fun forceClose(context: Context) {
            forceCloseInternal(context, CroppingActivity::class.java, false)
        }
    }
}
