/*
 * Checks that the wrapper's parse operation rejects when the licence is not valid. The SDK is
 * initialized and awaited first, then a parse is started and its rejection inspected.
 */
package io.gallero.sdk_wrapper.document.operations.barcode.parsing

import android.os.Looper
import io.gallero.common.Result
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The plugin's parseBarcodeDocument: behind the licence check, which the licence stand-in always
 * refuses (the parsing itself is tested just behind it, in BarcodeDocumentParserTest).
 */
@RunWith(RobolectricTestRunner::class)
class SBDBarcodeDocumentParserTest {

    /**
     * Records only whether and how the operation answered. await polls the main looper for up to
     * 20 seconds, sleeping 10 ms between rounds, and returns even if nothing answered.
     */
    private class RecordingDelegate : SBResultDelegate {
        @Volatile var error: SBWrapperError? = null
        @Volatile var answered = false
        override fun onResolvePromise(result: Any?) { answered = true }
        override fun onRejectPromise(error: SBWrapperError) { this.error = error; answered = true }
        fun await() {
            val deadline = System.currentTimeMillis() + 20_000
            while (!answered && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }

    @Test
    fun parsingIsRefusedWithoutAValidLicence() {
        // Initialization is awaited, so the parse call finds the wrapper already initialized.
        RecordingDelegate().also { SBDSetupOperations.initializeSdk(RuntimeEnvironment.getApplication(), JSONObject(), it) }.await()
        val delegate = RecordingDelegate()

        SBDBarcodeDocumentParser.parseDocument(JSONObject().put("rawText", "(01)09506000134352"), delegate)
        delegate.await()

        // If the call resolved or never answered, error is null and the check fails.
        assertTrue(delegate.error?.cause is Result.InvalidLicenseError)
    }
}
