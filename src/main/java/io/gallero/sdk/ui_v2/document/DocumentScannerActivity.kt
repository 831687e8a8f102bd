/*
 * Hosts the document-scanning screen as an activity and returns its outcome as a Result<Document>.
 * The composable view receives the flow configuration. It calls finishWithResult on submission and
 * onCancelScanning on close, and registers a force-close callback that the activity holds weakly.
 * ResultContract turns an activity result back into a Document by loading it through the SDK. The
 * companion offers a legacy intent builder, result extraction and an external force close.
 */
package io.gallero.sdk.ui_v2.document

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.BaseDocumentScannerActivity
import java.lang.ref.WeakReference

class DocumentScannerActivity : BaseDocumentScannerActivity() {
    override val createView: @Composable (DocumentScanningFlow) -> Unit = {
        DocumentScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = it,
            onDocumentSubmitted = ::finishWithResult,
            onDocumentScannerClosed = ::onCancelScanning,
            onCloseInterfaceRegistered = { callback -> forceCloseCallback = WeakReference(callback) },
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * Starts empty, so forceClose and submitCurrentResult do nothing until the view registers a
     * callback; the weak reference does not keep that callback alive.
     */
    var forceCloseCallback: WeakReference<IForceCloseCallback> = WeakReference(null)

    override fun forceClose() {
        forceCloseCallback.get()?.forceClose()
    }

    override fun submitCurrentResult() {
        forceCloseCallback.get()?.submitCurrentResult()
    }

    class ResultContract : InternalResultContract<Result<Document>>(
        DocumentScannerActivity::class.java,
    ) {
        /**
         * A result counts only when resultCode is RESULT_OK and the string is non-null. Otherwise
         * the carried failure is returned, or an UnknownError when none was carried, as in a
         * cancelled run with no error.
         */
        override fun instantiateResult(
            resultCode: Int,
            result: String?,
            error: Result.Failure?,
        ): Result<Document> = if (resultCode == Activity.RESULT_OK && result != null) {
            // Uses SapSingleton.context when appContext is null; if both are null, loading is
            // skipped and an UnknownError is returned.
            val context = appContext ?: SapSingleton.context
            context?.let { GalleroSDK(it).documentApi.loadDocument(result) }
                ?: Result.UnknownError("No result available")
        } else {
            error ?: Result.UnknownError("No result available")
        }
    }

    companion object : BaseActivity.RtuCompanion<Result<Document>> {
        private const val TAG: String = "DocumentScannerActivity"

        /**
         * Create Intent to launch [DocumentScannerActivity]
         * @param context Context where the intent will be used
         * @param scannerConfiguration Configuration used with [DocumentScannerActivity]
         */
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: DocumentScanningFlow): Intent =
            newIntentInternal(context, DocumentScannerActivity::class.java, scannerConfiguration)

        /**
         * Uses a fresh ResultContract, so legacy callers get the same parsing as the AndroidX
         * contract.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<Document> =
            ResultContract().parseResult(resultCode, data)

        /**
         * Manually force close [DocumentScannerActivity]
         */
        @JvmStatic
        fun forceClose(context: Context, keepResult: Boolean = false) {
            // keepResult is passed through unchanged and defaults to false.
            forceCloseInternal(context, DocumentScannerActivity::class.java, keepResult)
        }
    }
}
