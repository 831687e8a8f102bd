/*
 * Hosts a Compose document scanning screen that takes a flow configuration in and returns a
 * document uuid. The launching side wraps the configuration in a nested bundle through
 * newIntentInternal. create reads that bundle back, falls back to a default flow when it is
 * missing, and hands the flow to the subclass's createView inside providers for the top bar, the
 * native configuration and key-code handling. finishWithResult writes the uuid under the
 * "rtuResult" extra, which InternalResultContract.parseResult reads back.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.getCloseReason
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.KeyCodeLocalRegister
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalKeyCodeProvider

abstract class BaseDocumentScannerActivity: BaseActivity() {

    /**
     * Composable function that defines UI to be shown with new Composable in this activity.
     */
    abstract val createView: @Composable (DocumentScanningFlow) -> Unit

    private val keyCodeLocalRegister = KeyCodeLocalRegister()

    /**
     * Calls performOnCreate instead of super.onCreate, because super.onCreate is called later from
     * create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is read from a bundle nested under the same "CUSTOM_CONFIGURATION" key
        // that newIntentInternal uses for both the extra and the parcelable.
        val bundle: Bundle? = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        val customConfigurationObject = bundle?.getParcelable<DocumentScanningFlow>("CUSTOM_CONFIGURATION")
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(),
                LocalDocumentNativeConfiguration provides DocumentNativeConfiguration(),
                LocalKeyCodeProvider provides keyCodeLocalRegister,
            ) {
                // A launch without the nested bundle still renders, using a default
                // DocumentScanningFlow.
                createView(customConfigurationObject ?: DocumentScanningFlow())
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The shared register is offered the event first, and a true result consumes the key. A
        // null event, or one the register declines, gets the platform's default handling.
        if (event != null && keyCodeLocalRegister.onKeyCode(event)) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Finish activity and return result Document uuid.
     * @param documentUuid Document uuid.
     */
    fun finishWithResult(documentUuid: String) {
        // The result is set before finish so it travels back with the closing activity.
        returnSuccessResult(documentUuid)
        finish()
    }

    private fun returnSuccessResult(documentUuid: String) {
        setResult(RESULT_OK, buildResultIntent(documentUuid))
    }

    private fun buildResultIntent(documentUuid: String): Intent {
        val intent = Intent()
        intent.putExtra(
            "rtuResult",
            documentUuid,
        )
        return intent
    }

    abstract class InternalResultContract<R: Result<out Document>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<DocumentScanningFlow, R>() {

        /**
         * Holds the application context captured in createIntent, for use by subclasses when
         * building results. It stays null until createIntent has run.
         */
        protected var appContext: Context? = null

        override fun createIntent(context: Context, input: DocumentScanningFlow): Intent {
            appContext = context.applicationContext
            return newIntentInternal(context, activityClass, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // The uuid is read only for RESULT_OK with a non-null intent, and in that case the
            // extra must be present, since !! throws otherwise. A cancelled launch yields a null
            // result.
            val result = if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getStringExtra("rtuResult")!!
            } else null

            // The error comes from the intent's close reason whatever the result code. With no
            // intent, both result and error are null.
            return instantiateResult(
                resultCode = resultCode,
                result = result,
                error = intent?.getCloseReason(),
            )
        }

        /**
         * Instantiate result class for delegate `R`.
         *
         * @param resultCode default result code from StartActivityForResult.
         * @param result result string.
         * @param error error causes during scanning.
         * @return an instance of `R` class.
         */
        protected abstract fun instantiateResult(resultCode: Int, result: String?, error: Result.Failure?): R

    }

    companion object {
        @JvmStatic
        fun <A> newIntentInternal(context: Context, activityClass: Class<A>, scannerConfiguration: DocumentScanningFlow): Intent {
            val intent = Intent(context, activityClass)
            val bundle = Bundle()
            bundle.putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration)
            intent.putExtra("CUSTOM_CONFIGURATION", bundle)
            return intent
        }
    }
}
