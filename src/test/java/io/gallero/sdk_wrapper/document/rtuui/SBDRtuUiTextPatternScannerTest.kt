package io.gallero.sdk_wrapper.document.rtuui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.textImage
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
 * from JSON; the running screen is force-closed the way SBDRtuUi's forceCloseTextPatternScanner
 * closes it, and the handler resolves the call as cancelled.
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

    @After
    fun deviceCameraAgain() {
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.CameraX()
    }

    @Test
    fun aRunningScreenStartedByItsHandlerIsForceClosedAndTheCallResolvesAsCancelled() {
        SBDSetupOperations.initializeSdk(application, JSONObject(), Recorder())
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val frame = File(folder.root, "frame.png")
        textImage("METER", "COUNT 482913").use { image ->
            frame.outputStream().use { image.toBitmap().getOrThrow().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.Mock(object : FenriZoResourceProvider {
            override val frameImagePath = "file://" + frame.absolutePath
            override val capturedImagePath: String? = null
        })

        val recorder = Recorder()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val handler = SBDRtuUiTextPatternScanner(JSONObject("""{"scannerConfiguration": {"pattern": "[0-9]{6}"}}"""), recorder)
        handler.createIntentAndStartActivity(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(handler.requestCode, started.requestCode)

        val screen = Robolectric.buildActivity(TextPatternScannerActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(screen.isFinishing)

        TextPatternScannerActivity.forceClose(host)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        handler.handleActivityResult(result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("CANCELED", (recorder.results.single() as JSONObject).getString("status"))
    }
}
