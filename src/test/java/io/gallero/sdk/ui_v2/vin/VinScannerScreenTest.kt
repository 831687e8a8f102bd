/*
 * Drives the VIN scanner screen end to end: the wrapper handler starts the activity, the
 * ScreenLaunch mock frame shows the VIN, and the handler's answer carries the recognised text.
 */
package io.gallero.sdk.ui_v2.vin

import io.gallero.sdk.ui_v2.ScreenLaunch
import io.gallero.sdk_wrapper.document.rtuui.vin_scanner.SBDRtuUiVinScanner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The VIN scanner screen as the plugin starts it: the mock camera shows a VIN where the finder is.
 */
@RunWith(RobolectricTestRunner::class)
class VinScannerScreenTest {

    @get:Rule
    val launch = ScreenLaunch()

    @Test
    fun vinFramesEndInTheScreensResult() {
        val handler = SBDRtuUiVinScanner(JSONObject("""{"sound": {"successBeepEnabled": false}}"""), launch.delegate)
        launch.show(launch.textFrame("1HGCM82633A004352", top = 397f, left = 197f, size = 24f))
        val screen = launch.start(VinScannerActivity::class.java, handler.requestCode, handler::createIntentAndStartActivity)
        launch.run(screen)

        // The read text comes back under data.textResult.rawText and must match the drawn VIN
        // character for character.
        val answer = (launch.answerOf(screen, handler::handleActivityResult) as JSONObject).getJSONObject("data")
        assertEquals("1HGCM82633A004352", answer.getJSONObject("textResult").getString("rawText"))
    }
}
