package io.gallero.sdk.ui_v2.barcode

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk_wrapper.barcode.rtuui.SBRtuUiBarcodeScanner
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
 * The barcode screen as the plugin starts it, just behind the wrapper's licence check: the rtuui
 * handler starts [BarcodeScannerActivity] with the JSON configuration (AR overlay on), the camera is
 * the mock camera showing a code the test draws, and the activity's result goes back through the
 * handler to the delegate as the plugin would resolve it.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodeScannerActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val application: Application = ApplicationProvider.getApplicationContext()

    private class Recorder : SBResultDelegate {
        val results = mutableListOf<Any?>()
        val errors = mutableListOf<SBWrapperError>()
        override fun onResolvePromise(result: Any?) { results += result }
        override fun onRejectPromise(error: SBWrapperError) { errors += error }
    }

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A QR code with [text] on white, written as the mock camera's frame image. */
    private fun frameWith(text: String): String {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val matrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 220, 220)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height)
            if (matrix[x, y]) bitmap.setPixel(40 + x, 40 + y, Color.BLACK)
        val file = File(folder.root, "frame.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    @After
    fun deviceCamera() {
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.CameraX()
    }

    @Test
    fun theScreenStartedByTheHandlerFinishesWithTheCodeInTheCameraFrame() {
        SBDSetupOperations.initializeSdk(application, JSONObject(), Recorder())
        idle()
        val frame = frameWith("gallero-activity-7")
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.Mock(object : FenriZoResourceProvider {
            override val frameImagePath = frame
            override val capturedImagePath: String? = null
        }, delayBetweenFramesMs = 100)
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)

        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val delegate = Recorder()
        val handler = SBRtuUiBarcodeScanner(
            JSONObject("""{"useCase": {"_type": "SingleScanningMode", "confirmationSheetEnabled": false, "arOverlay": {"visible": true}}}"""),
            delegate,
            BarcodeScannerActivity.ResultContract(),
        )
        handler.createIntentAndStartActivity(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(SBRtuUiBarcodeScanner.REQUEST_CODE, started.requestCode)

        val screen = Robolectric.buildActivity(BarcodeScannerActivity::class.java, started.intent).setup().get()
        // Robolectric never draws the window, and Compose lays out changed content (here the camera
        // once the screen is shown) in its draw pass, so the test draws the window each tick.
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        repeat(300) {
            if (!screen.isFinishing) {
                screen.window.decorView.draw(canvas)
                idle()
            }
        }
        assertTrue("the screen did not finish", screen.isFinishing)

        handler.handleActivityResult(shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
        assertTrue(delegate.errors.isEmpty())
        val answer = delegate.results.single() as JSONObject
        assertEquals("OK", answer.getString("status"))
        val barcode = answer.getJSONObject("data").getJSONArray("items").getJSONObject(0).getJSONObject("barcode")
        assertEquals("gallero-activity-7", barcode.getString("text"))
        assertEquals("QR_CODE", barcode.getString("format"))
    }
}
