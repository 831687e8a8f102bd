package io.gallero.sdk.ui_v2.documentdata.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.LocalDocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.getCloseReason

/**
 * Base of the document data extractor activity: reads the [DocumentDataExtractorScreenConfiguration] from the start intent, shows
 * [createView] with it, and hands the screen's [DocumentDataExtractorUiResult] back to the caller in the result
 * intent, where [InternalResultContract.parseResult] reads it.
 */
abstract class BaseDocumentDataExtractorActivity : BaseActivity() {

    /** Composable that shows the screen for a configuration. */
    abstract val createView: @Composable (DocumentDataExtractorScreenConfiguration) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override fun create(savedInstanceState: Bundle?) {
        // Same keys as newIntentInternal; without an extra the default configuration is shown.
        val bundle: Bundle? = intent.getBundleExtra(CONFIGURATION_KEY)
        bundle?.classLoader = DocumentDataExtractorScreenConfiguration::class.java.classLoader
        @Suppress("DEPRECATION")
        val configuration = bundle?.getParcelable<DocumentDataExtractorScreenConfiguration>(CONFIGURATION_KEY)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            CompositionLocalProvider(
                LocalDocumentDataExtractorNativeConfiguration provides DocumentDataExtractorNativeConfiguration(),
            ) {
                createView(configuration ?: DocumentDataExtractorScreenConfiguration())
            }
        }
    }

    /** Returns [result] with RESULT_OK and finishes. */
    fun finishWithResult(result: DocumentDataExtractorUiResult) {
        setResult(RESULT_OK, Intent().putExtra(RESULT_KEY, result))
        finish()
    }

    /**
     * The screen ends with a single result once scanning has finished, so while it runs there is
     * nothing gathered to hand over: it closes as force-closed.
     */
    override fun submitCurrentResult() {
        forceClose()
    }

    /**
     * Starts the activity with a configuration and reads its result back: the screen's result, or
     * the close reason of a cancelled or failed screen.
     */
    abstract class InternalResultContract<R : Result<*>>(
        private val compatClass: Class<*>,
    ) : ActivityResultContract<DocumentDataExtractorScreenConfiguration, R>() {

        override fun createIntent(context: Context, input: DocumentDataExtractorScreenConfiguration): Intent =
            newIntentInternal(context, compatClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            val result = if (resultCode == Activity.RESULT_OK) intent?.readResult() else null
            return instantiateResult(resultCode, result, intent?.getCloseReason())
        }

        /** Builds `R` from the result code, the result (if any) and the close reason (if any). */
        protected abstract fun instantiateResult(
            resultCode: Int,
            result: DocumentDataExtractorUiResult?,
            error: Result.Failure?,
        ): R

        private fun Intent.readResult(): DocumentDataExtractorUiResult? {
            setExtrasClassLoader(DocumentDataExtractorUiResult::class.java.classLoader)
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                getParcelableExtra(RESULT_KEY)
            } else {
                getParcelableExtra(RESULT_KEY, DocumentDataExtractorUiResult::class.java)
            }
        }
    }

    companion object {
        private const val CONFIGURATION_KEY = "CUSTOM_CONFIGURATION"
        private const val RESULT_KEY = "rtuResult"

        /** Intent that starts [activityClass] with [scannerConfiguration] (nested in a bundle). */
        @JvmStatic
        fun newIntentInternal(
            context: Context,
            activityClass: Class<*>,
            scannerConfiguration: DocumentDataExtractorScreenConfiguration,
        ): Intent {
            val bundle = Bundle()
            bundle.putParcelable(CONFIGURATION_KEY, scannerConfiguration)
            return Intent(context, activityClass).putExtra(CONFIGURATION_KEY, bundle)
        }
    }
}
