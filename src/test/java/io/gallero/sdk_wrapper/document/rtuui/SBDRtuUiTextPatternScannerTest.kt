package io.gallero.sdk_wrapper.document.rtuui

import android.os.Looper
import io.gallero.sdk.ui_v2.ScreenLaunch
import io.gallero.sdk.ui_v2.textpattern.TextPatternScannerActivity
import io.gallero.sdk_wrapper.document.rtuui.text_pattern_scanner.SBDRtuUiTextPatternScanner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The text pattern screen started through its wrapper handler, as the plugin starts it once the
 * SDK is initialized: the handler starts the activity for its request code with the configuration
 * from JSON, the screen reads the mock camera's frames, and the handler resolves the call with the
 * screen's result (or as cancelled when the running screen is force-closed).
 */
@RunWith(RobolectricTestRunner::class)
class SBDRtuUiTextPatternScannerTest {

    @get:Rule
    val launch = ScreenLaunch()

    private val handler by lazy {
        SBDRtuUiTextPatternScanner(JSONObject(
            """{"sound": {"successBeepEnabled": false}, "successOverlay": {"timeout": 0},
               "scannerConfiguration": {"pattern": "[0-9]{6}"}}"""
        ), launch.delegate)
    }

    /** Starts the screen as the handler does, the mock camera showing a number where the finder is. */
    private fun startScreen(): TextPatternScannerActivity {
        launch.show(launch.textFrame("482913", top = 383f, left = 266f, size = 50f))
        return launch.start(TextPatternScannerActivity::class.java, handler.requestCode, handler::createIntentAndStartActivity)
    }

    @Test
    fun theScreenReadsThePatternFromTheCameraAndTheCallResolvesWithIt() {
        val screen = startScreen()
        launch.run(screen)

        val answer = launch.answerOf(screen, handler::handleActivityResult) as JSONObject
        assertEquals("OK", answer.getString("status"))
        assertEquals("482913", answer.getJSONObject("data").getString("rawText"))
    }

    @Test
    fun aRunningScreenIsForceClosedAndTheCallResolvesAsCancelled() {
        val screen = startScreen()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(screen.isFinishing)

        // What SBDRtuUi's forceCloseTextPatternScanner does once past the licence check.
        TextPatternScannerActivity.forceClose(screen.application)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        assertEquals("CANCELED", (launch.answerOf(screen, handler::handleActivityResult) as JSONObject).getString("status"))
    }
}
