package io.gallero.sdk.ui_v2.barcode.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import io.gallero.common.Result
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui_v2.barcode.common.mappers.toInternal
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.LocalBarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.getCloseReason

/**
 * Base of the barcode scanner activity: reads the [BarcodeScannerScreenConfiguration] from the
 * start intent, shows [createView] with it, and returns the scan result. The result itself stays
 * in [resultsRepository]; the result intent carries only its id, which
 * [InternalResultContract.parseResult] turns back into the result.
 */
abstract class BaseBarcodeScannerActivity : BaseActivity() {

    /** Composable that shows the scanner screen for a configuration. */
    abstract val createView: @Composable (BarcodeScannerScreenConfiguration) -> Unit

    /** Where results are kept until the caller reads them; set by the concrete activity. */
    abstract var resultsRepository: ResultRepository<BarcodeScannerUiResultInternal>?

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override fun create(savedInstanceState: Bundle?) {
        // Same keys as newIntentInternal; without an extra the default configuration is shown.
        val bundle: Bundle? = intent.getBundleExtra(CONFIGURATION_KEY)
        bundle?.classLoader = BarcodeScannerScreenConfiguration::class.java.classLoader
        val configuration = bundle?.getParcelable<BarcodeScannerScreenConfiguration>(CONFIGURATION_KEY)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            CompositionLocalProvider(
                LocalBarcodeNativeConfiguration provides BarcodeNativeConfiguration(),
            ) {
                createView(configuration ?: BarcodeScannerScreenConfiguration())
            }
        }
    }

    /**
     * Keeps [result] in the repository, returns its id with RESULT_OK and finishes. Without a
     * repository the result cannot be handed over, so the screen closes as failed.
     */
    fun finishWithResult(result: BarcodeScannerUiResult) {
        val wrapper = resultsRepository?.addResult(result.toInternal())
        if (wrapper == null) {
            onCancelScanning(Result.IllegalStateError("No result repository available"))
            return
        }
        setResult(RESULT_OK, Intent().putExtra(RESULT_KEY, wrapper.resultId))
        finish()
    }

    /**
     * Starts the activity with a configuration and reads its result back: the result stored
     * under the returned id, or the close reason of a cancelled or failed screen.
     */
    abstract class InternalResultContract<R : Result<*>>(
        private val compatClass: Class<*>,
    ) : ActivityResultContract<BarcodeScannerScreenConfiguration, R>() {

        /** Application context of the last [createIntent], for finding the repository. */
        protected var appContext: Context? = null

        override fun createIntent(context: Context, input: BarcodeScannerScreenConfiguration): Intent {
            appContext = context.applicationContext
            return newIntentInternal(context, compatClass, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // The stored result is erased once read, so each result is handed out once.
            val result = if (resultCode == Activity.RESULT_OK) {
                intent?.getStringExtra(RESULT_KEY)?.let { id ->
                    getResultsRepository()?.getResultAndErase(id)?.toV2()
                }
            } else null
            return instantiateResult(resultCode, result, intent?.getCloseReason())
        }

        /** Builds `R` from the result code, the result (if any) and the close reason (if any). */
        protected abstract fun instantiateResult(
            resultCode: Int,
            result: BarcodeScannerUiResult?,
            error: Result.Failure?,
        ): R

        /** The repository the activity stored its result in. */
        protected abstract fun getResultsRepository(): ResultRepository<BarcodeScannerUiResultInternal>?
    }

    companion object {
        private const val CONFIGURATION_KEY = "CUSTOM_CONFIGURATION"
        private const val RESULT_KEY = "rtuResult"

        /** Intent that starts [activityClass] with [scannerConfiguration] (nested in a bundle). */
        @JvmStatic
        fun newIntentInternal(
            context: Context,
            activityClass: Class<*>,
            scannerConfiguration: BarcodeScannerScreenConfiguration,
        ): Intent {
            val bundle = Bundle()
            bundle.putParcelable(CONFIGURATION_KEY, scannerConfiguration)
            return Intent(context, activityClass).putExtra(CONFIGURATION_KEY, bundle)
        }
    }
}
