/*
 * Builds a two-page document through the SDK component's DocumentApi. ReorderViewModel and
 * ReviewViewModel then share one DocumentScannerHostViewModel as their session. Each screen action
 * is followed by idle(), and each outcome is read back with loadDocument rather than from the view
 * models, so the checks see what was stored. Submission is observed through the host's
 * submitAction flow, collected in the host's own viewModelScope.
 */
package io.gallero.sdk.ui_v2.document

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReorderPagesScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import io.gallero.sdk.ui_v2.document.screen.review.ReviewUiAction
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The document scanner's review and reorder screens on a stored two-page document (pages drawn
 * here, stored through the real DocumentApi), with the flow's host view model as their session:
 * a reorder, a page deleted from review and the submit, each read back from storage.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentReviewFlowTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val application: Application = ApplicationProvider.getApplicationContext()

    /** Runs the main looper past the screens' 300 ms tap throttle. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /**
     * Writes a uniformly grey 300x400 PNG, with shade as every pixel's grey level, and returns its
     * file Uri.
     */
    private fun pageImage(name: String, shade: Int): Uri {
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.rgb(shade, shade, shade))
        val file = folder.newFile(name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun reorderAndDeleteChangeTheStoredDocumentAndSubmitHandsItOver() {
        SBDSetupOperations.initializeSdk(application, JSONObject(), object : SBResultDelegate {
            override fun onResolvePromise(result: Any?) {}
            override fun onRejectPromise(error: SBWrapperError) {}
        })
        idle()
        // Read once initialisation has run on the looper; the !! fails the test if the component
        // is still null.
        val sdk = GalleroSDK.sdkComponent!!
        val api = sdk.provideDocumentApi()
        val document = api.createDocument().getOrThrow()
        document.addPage(pageImage("first.png", 200))
        document.addPage(pageImage("second.png", 120))
        // UUIDs in stored order, so first is the page added first.
        val (first, second) = document.pages.map { it.uuid }

        // The flow carries the stored document's uuid, so the host opens that document. IO handles
        // the first dispatcher argument and Main the other two.
        val host = DocumentScannerHostViewModel(
            DocumentScanningFlow(documentUuid = document.uuid), DocumentNativeConfiguration(),
            sdk.provideDocumentStorage(), sdk.providePageFileStorage(), sdk.provideFileIOProcessor(),
            api, sdk.provideDocumentRepository(), Dispatchers.IO, Dispatchers.Main, Dispatchers.Main,
        )
        val submitted = mutableListOf<String>()
        // Started before any screen acts, so the submit emission later in the test has a
        // collector; each emitted uuid is appended.
        host.submitAction.onEach { submitted += it }.launchIn(host.viewModelScope)
        idle()
        val black = GalleroColor("#000000")

        // Reorder: the first page dragged behind the second, then confirmed.
        val reorder = ReorderViewModel(ReorderPagesScreenConfiguration(), black, black, host, Dispatchers.Main)
        // Moves the page at index 0 to index 1, so [first, second] becomes [second, first];
        // confirm then stores the new order.
        reorder.onPagePositionChanged(0, 1)
        reorder.confirm()
        idle()
        assertEquals(listOf(second, first), api.loadDocument(document.uuid).getOrThrow().pages.map { it.uuid })

        // Review opens on the last page; deleting it asks first.
        val review = ReviewViewModel(
            ReviewScreenConfiguration(), Int.MAX_VALUE, host, black, black, Dispatchers.Main,
            sdk.provideFileIOProcessor(), Bundle(),
        )
        // After the reorder the last page is first, so this delete removes first and leaves
        // [second].
        review.onUiAction(ReviewUiAction.DeleteClick)
        idle()
        // The deletion waits on the host's alert dialog, and pressing its OK carries it out.
        host.alertDialog.value!!.okButtonClick()
        idle()
        assertEquals(listOf(second), api.loadDocument(document.uuid).getOrThrow().pages.map { it.uuid })

        review.onUiAction(ReviewUiAction.SubmitClick)
        idle()
        // Submit emits the document's uuid, and only once.
        assertEquals(listOf(document.uuid), submitted)
    }
}
