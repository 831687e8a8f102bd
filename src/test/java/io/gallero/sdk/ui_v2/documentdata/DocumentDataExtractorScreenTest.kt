/*
 * All but the last test launch DocumentDataExtractorActivity through SBDRtuUiDDE with
 * ScreenLaunch's mock camera. scanPassport also runs the screen and returns the handler's answer
 * to the activity result. The hidden top bar test only reads the labels of the started screen. The
 * last test puts DocumentDataExtractorView into a ScreenLaunch host with setContent, with no
 * plugin handler involved.
 */
package io.gallero.sdk.ui_v2.documentdata

import androidx.activity.compose.setContent
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentdata.DocumentDataExtractorCommonConfiguration
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.ui_v2.ScreenLaunch
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk_wrapper.document.rtuui.document_data_extractor.SBDRtuUiDDE
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The document data extractor screen as the plugin starts it: the mock camera shows a German
 * passport where the finder is (the document is read through its MRZ).
 */
@RunWith(RobolectricTestRunner::class)
class DocumentDataExtractorScreenTest {

    @get:Rule
    val launch = ScreenLaunch()

    /** Runs the screen configured by [configuration] on passport frames and returns the call's answer. */
    private fun scanPassport(configuration: JSONObject): Any? {
        // JSONObject.put changes the object passed in and returns it, so the caller's
        // configuration also gains the sound setting with the beep off.
        val handler = SBDRtuUiDDE(configuration.put("sound", JSONObject().put("successBeepEnabled", false)), launch.delegate)
        // Two MRZ lines are drawn as text in a 1280x1880 frame, with the top-left of the text at
        // (336, 780).
        launch.show(launch.textFrame("P<D<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<<<<<<<<<", "C4K7T9H251D<<6408125F2702283<<<<<<<<<<<<<<<8", top = 780f, left = 336f, size = 23f, width = 1280, height = 1880))
        val screen = launch.start(DocumentDataExtractorActivity::class.java, handler.requestCode, handler::createIntentAndStartActivity)
        launch.run(screen)
        return launch.answerOf(screen, handler::handleActivityResult)
    }

    @Test
    fun passportFramesEndInTheScreensResult() {
        val answer = (scanPassport(JSONObject()) as JSONObject).getJSONObject("data")
        assertEquals(DocumentDataExtractionStatus.OK.name, answer.getString("documentExtractionStatus"))
        assertEquals("MUSTERMANN", GenericDocument(answer.getJSONObject("document")).fieldByTypeName("Surname")!!.value!!.text)
    }

    @Test
    fun acceptedTypesNeedTheirLicenceSoTheRefusingLicenceClosesTheScreen() {
        // Only the DePassport type is accepted, and the licence here does not cover it.
        val scanner = DocumentDataExtractorConfiguration(listOf(DocumentDataExtractorCommonConfiguration(listOf("DePassport"))))
        // The screen closes through its cancel exit, so the call resolves as cancelled.
        assertEquals("CANCELED", (scanPassport(JSONObject().put("scannerConfiguration", scanner.toJson())) as JSONObject).getString("status"))
    }

    @Test
    fun aHiddenTopBarShowsNeitherItsTitleNorItsButtons() {
        // The title text is set along with HIDDEN mode, so the check shows the title is suppressed
        // and not merely left unset.
        val handler = SBDRtuUiDDE(JSONObject().put("topBar", JSONObject().put("mode", "HIDDEN").put("title", JSONObject().put("text", "Passport"))), launch.delegate)
        // No text lines are passed; the screen only has to start.
        launch.show(launch.textFrame(top = 0f, left = 0f, size = 23f))
        // Labels are read right after start, without calling run.
        val labels = launch.labels(launch.start(DocumentDataExtractorActivity::class.java, handler.requestCode, handler::createIntentAndStartActivity))

        // The label list is the assertion message, so a failure shows what was on screen.
        assertTrue(labels.toString(), "Scan your identity document" in labels)
        // None of the title, cancel or introduction labels may remain.
        assertEquals(emptyList<String>(), labels.filter { it in listOf("Passport", "Cancel", "Open the introduction screen") })
    }

    @Test
    fun theViewEmbeddedWithoutItsCloseButtonShowsNoCancelButton() {
        launch.show(launch.textFrame(top = 0f, left = 0f, size = 23f))
        val host = launch.host()
        // Embedded directly, with no activity or handler, and with its close button turned off.
        host.setContent { DocumentDataExtractorView(configuration = DocumentDataExtractorScreenConfiguration(), showCloseButton = false) }
        val labels = launch.labels(host)

        // The embedded view's guidance text differs from the activity's "Scan your identity
        // document".
        assertTrue(labels.toString(), "Scan your document" in labels)
        assertFalse("Cancel" in labels)
    }
}
