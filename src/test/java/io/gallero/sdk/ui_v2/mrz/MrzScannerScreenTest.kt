/*
 * Drives the MRZ scanner screen end to end under Robolectric. The wrapper handler, built from
 * JSON, starts the activity. The ScreenLaunch rule feeds it a mock camera frame. The handler then
 * turns the activity result into the plugin's JSON answer.
 */
package io.gallero.sdk.ui_v2.mrz

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.ui_v2.ScreenLaunch
import io.gallero.sdk_wrapper.document.rtuui.mrz_scanner.SBDRtuUiMrzScanner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The MRZ scanner screen as the plugin starts it: the mock camera shows a passport's zone where the
 * finder is.
 */
@RunWith(RobolectricTestRunner::class)
class MrzScannerScreenTest {

    @get:Rule
    val launch = ScreenLaunch()

    @Test
    fun passportFramesEndInTheScreensResult() {
        val handler = SBDRtuUiMrzScanner(JSONObject("""{"sound": {"successBeepEnabled": false}}"""), launch.delegate)
        // Both zone lines are drawn into a single frame at the finder's position.
        launch.show(launch.textFrame("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10", top = 330f, left = 30f, size = 22f))
        val screen = launch.start(MrzScannerActivity::class.java, handler.requestCode, handler::createIntentAndStartActivity)
        launch.run(screen)

        // The payload sits under "data". rawMrz holds the whole zone, so only its last line is
        // compared with the second line drawn.
        val answer = (launch.answerOf(screen, handler::handleActivityResult) as JSONObject).getJSONObject("data")
        assertEquals("L898902C36UTO7408122F1204159ZE184226B<<<<<10", answer.getString("rawMrz").lines().last())
        val document = GenericDocument(answer.getJSONObject("document"))
        // Surname and document number come from the parsed document, so the screen must have
        // parsed the zone, not just read its text.
        assertEquals("ERIKSSON", document.fieldByTypeName("Surname")!!.value!!.text)
        assertEquals("L898902C3", document.fieldByTypeName("DocumentNumber")!!.value!!.text)
    }
}
