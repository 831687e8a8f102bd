/*
 * Hosts a Compose cropping screen and returns its outcome to the caller. The caller's intent
 * carries a CroppingConfiguration inside a nested Bundle. create reads it, or falls back to
 * placeholder ids, and hands it to the createView lambda that subclasses supply. The finish
 * methods set a result code, sometimes with a CroppingResult extra, and then close the activity.
 * InternalResultContract builds the launch intent through newIntentInternal and reads the result
 * back under the same extra key.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.getCloseReason
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingResult
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration

abstract class BaseCroppingActivity : BaseActivity() {

    /**
     * super.onCreate is not called here; it is called inside create after the configuration has
     * been read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override fun create(savedInstanceState: Bundle?) {
        // Uses the same two-step lookup as newIntentInternal: first the outer Bundle, then the
        // parcelable inside it under the same key. It yields null if either step finds nothing.
        val configuration = intent.getBundleExtra(CUSTOM_CONFIGURATION_ARGUMENT_NAME)
            ?.getParcelable<CroppingConfiguration>(CUSTOM_CONFIGURATION_ARGUMENT_NAME)
        // Must run before setContent, because the activity has to be set up before it can host
        // Compose content.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // Every composable built by createView sees a default top bar configuration and a
            // default native configuration through these locals.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(),
                LocalDocumentNativeConfiguration provides DocumentNativeConfiguration()
            ) {
                // With no configuration in the intent, the screen still opens, with both ids set
                // to "unidentified".
                createView(
                    configuration ?: CroppingConfiguration(
                        documentUuid = "unidentified",
                        pageUuid = "unidentified"
                    )
                )
            }
        }
    }

    /**
     * Finishes the activity with a successful cropping result.
     *
     * @param documentUuid The document UUID.
     * @param pageUuid The page UUID.
     */
    fun finishWithResult(
        documentUuid: String,
        pageUuid: String,
    ) {
        // The result is set before finish, so the caller receives a CroppingResult with RESULT_OK.
        returnSuccessResult(documentUuid, pageUuid)
        finish()
    }

    /**
     * Finishes the activity with an error result.
     *
     * @param documentUuid The document UUID.
     * @param pageUuid The page UUID.
     * @param errorMessage The error message describing what went wrong.
     */
    fun finishWithError(
        documentUuid: String,
        pageUuid: String,
        errorMessage: String,
    ) {
        // The code is RESULT_CANCELED, but unlike onCancelCropping a CroppingResult carrying the
        // message is attached, so parseResult gets a non-null result.
        returnErrorResult(documentUuid, pageUuid, errorMessage)
        finish()
    }

    /**
     * Called when the activity was cancelled.
     *
     * Returns <code>RESULT_CANCELED</code> to the caller.
     */
    fun onCancelCropping() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * The crop is saved only when the user confirms it, so while the screen runs there is no
     * result to hand over: it closes as force-closed.
     */
    override fun submitCurrentResult() {
        forceClose()
    }

    /**
     * Called when the activity could not start because the license was invalid.
     */
    fun onCancelCroppingLicenseInvalid() {
        // result code signalling an invalid license
        setResult(501)
        finish()
    }

    private fun returnSuccessResult(documentUuid: String, pageUuid: String) {
        setResult(RESULT_OK, buildResultIntent(documentUuid, pageUuid))
    }

    private fun returnErrorResult(
        documentUuid: String,
        pageUuid: String,
        errorMessage: String
    ) {
        setResult(
            RESULT_CANCELED,
            buildResultIntent(documentUuid, pageUuid, errorMessage)
        )
    }

    /**
     * errorMessage stays null on the success path, so only error results carry a message.
     */
    private fun buildResultIntent(
        documentUuid: String,
        pageUuid: String,
        errorMessage: String? = null,
    ) = Intent().also {
        it.putExtra(
            RESULT_SELECTED_PICTURE,
            CroppingResult(
                documentUuid = documentUuid,
                pageUuid = pageUuid,
                errorMessage = errorMessage,
            )
        )
    }

    /**
     * Subclasses supply the screen itself. It receives either the configuration from the intent or
     * the "unidentified" fallback.
     */
    abstract val createView: @Composable (CroppingConfiguration) -> Unit

    companion object {
        /**
         * Both buildResultIntent and parseResult use this key, so the result extra round-trips
         * between them.
         */
        private const val RESULT_SELECTED_PICTURE = "rtuResult"
        /**
         * Serves both as the intent extra name and as the key inside the nested Bundle.
         */
        private const val CUSTOM_CONFIGURATION_ARGUMENT_NAME = "CUSTOM_CONFIGURATION"

        @JvmStatic
        fun <A> newIntentInternal(
            context: Context,
            activityClass: Class<A>,
            configuration: CroppingConfiguration
        ) = Intent(context, activityClass).also {
            it.putExtra(
                CUSTOM_CONFIGURATION_ARGUMENT_NAME,
                Bundle().also { bundle ->
                    bundle.putParcelable(
                        CUSTOM_CONFIGURATION_ARGUMENT_NAME,
                        configuration
                    )
                }
            )
        }
    }

    /**
     * See [Result]
     */
    interface AutoCancellableResult {
        fun isAutoCancelledByTimeout(): Boolean
    }

    /**
     * Contract class for starting this activity and reading its cropping result.
     */
    abstract class InternalResultContract<R : Result<out CroppingResult>>(
        private val activityClass: Class<*>
    ) : ActivityResultContract<CroppingConfiguration, R>() {
        override fun createIntent(
            context: Context,
            input: CroppingConfiguration
        ) = newIntentInternal(context, activityClass, input)

        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): R {
            // For RESULT_OK with an intent, the extra is required: the !! throws if it is missing.
            // For any other code it is optional.
            val result = if (resultCode == RESULT_OK && intent != null) {
                intent.getParcelableExtra<CroppingResult>(RESULT_SELECTED_PICTURE)!!
            } else {
                intent?.getParcelableExtra<CroppingResult>(RESULT_SELECTED_PICTURE)
            }
            // The raw code is passed on. For example, the license path sets 501 with no intent, so
            // result and error both arrive as null.
            return instantiateResult(resultCode, result, intent?.getCloseReason())
        }

        /**
         * Subclasses turn the code, the optional result and the optional close reason into their
         * concrete Result type.
         */
        protected abstract fun instantiateResult(
            resultCode: Int,
            result: CroppingResult?,
            error: Result.Failure?,
        ): R
    }
}
