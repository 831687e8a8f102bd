package io.gallero.sdk_wrapper.document.rtuui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.ui_v2.textpattern.TextPatternScannerActivity
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.document.rtuui.text_pattern_scanner.SBDRtuUiTextPatternScanner
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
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
    val folder = TemporaryFolder()

    private class Recorder : SBResultDelegate {
        val results = mutableListOf<Any?>()
        override fun onResolvePromise(result: Any?) { results += result }
        override fun onRejectPromise(error: SBWrapperError) = throw AssertionError("rejected: ${error.message}")
    }

    private val application: Application = ApplicationProvider.getApplicationContext()
    private val recorder = Recorder()
    private val handler = SBDRtuUiTextPatternScanner(JSONObject(
        """{"sound": {"successBeepEnabled": false}, "successOverlay": {"timeout": 0},
           "scannerConfiguration": {"pattern": "[0-9]{6}"}}"""
    ), recorder)

    /** The SDK initialized, the camera granted, and the mock camera showing a page with a number where the finder is. */
    @Before
    fun initializedSdkAndMockCamera() {
        SBDSetupOperations.initializeSdk(application, JSONObject(), Recorder())
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val page = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)
        Canvas(page).apply {
            drawColor(Color.WHITE)
            drawText("482913", 320f, 433f, Paint().apply {
                textSize = 50f
                typeface = Typeface.MONOSPACE
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            })
        }
        val frame = File(folder.root, "frame.png")
        frame.outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) }
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.Mock(object : FenriZoResourceProvider {
            override val frameImagePath = "file://" + frame.absolutePath
            override val capturedImagePath: String? = null
        }, delayBetweenFramesMs = 100)
    }

    @After
    fun deviceCameraAgain() {
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.CameraX()
    }

    /** Starts the screen as the handler does and returns it running. */
    private fun startScreen(): TextPatternScannerActivity {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        handler.createIntentAndStartActivity(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(handler.requestCode, started.requestCode)
        return Robolectric.buildActivity(TextPatternScannerActivity::class.java, started.intent).setup().get()
    }

    /** Hands the finished screen's result to the handler, as SBDRtuUi does, and returns the answer. */
    private fun answerOf(screen: Activity): JSONObject {
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        handler.handleActivityResult(result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return recorder.results.single() as JSONObject
    }

    @Test
    fun theScreenReadsThePatternFromTheCameraAndTheCallResolvesWithIt() {
        val screen = startScreen()
        // The window draws only when asked to here; drawing it lays the screen out, as a frame does.
        val window = Canvas(Bitmap.createBitmap(screen.window.decorView.width, screen.window.decorView.height, Bitmap.Config.ARGB_8888))
        repeat(300) {
            if (screen.isFinishing) return@repeat
            screen.window.decorView.draw(window)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }

        val answer = answerOf(screen)
        assertEquals("OK", answer.getString("status"))
        assertEquals("482913", answer.getJSONObject("data").getString("rawText"))
    }

    @Test
    fun aRunningScreenIsForceClosedAndTheCallResolvesAsCancelled() {
        val screen = startScreen()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(screen.isFinishing)

        // What SBDRtuUi's forceCloseTextPatternScanner does once past the licence check.
        TextPatternScannerActivity.forceClose(application)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("CANCELED", answerOf(screen).getString("status"))
    }
}
