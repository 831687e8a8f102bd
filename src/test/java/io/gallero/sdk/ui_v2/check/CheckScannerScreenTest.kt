package io.gallero.sdk.ui_v2.check

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.camera.autosnapping.StubShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.CheckScannerFactory
import io.gallero.sdk.check.entity.USACheck
import io.gallero.sdk.ui_v2.ScreenCamera
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerUiResult
import io.gallero.sdk.ui_v2.check.screen.CheckScannerViewModel
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.util.snap.StubSoundController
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

/**
 * The check scanner screen just behind the licence check: its configuration from the host's JSON
 * (cropping the check), its view model on the scanner the screen's module makes, fed by the mock
 * camera. The MICR symbols are printed as OCR reads them: A transit, C on-us.
 */
@RunWith(RobolectricTestRunner::class)
class CheckScannerScreenTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** A white check on a dark desk: its payee line and MICR line. */
    private fun checkOnDesk(micr: String): Bitmap {
        val bitmap = Bitmap.createBitmap(1000, 460, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 40, 40))
        canvas.drawRect(60f, 60f, 940f, 400f, Paint().apply { color = Color.WHITE })
        val text = Paint().apply { color = Color.BLACK; textSize = 36f; isAntiAlias = true; typeface = Typeface.MONOSPACE }
        canvas.drawText("PAY TO THE ORDER OF", 100f, 160f, text)
        canvas.drawText(micr, 100f, 350f, text)
        return bitmap
    }

    @Test
    fun checkFramesEndInTheScreensResult() {
        val configuration = CheckScannerScreenConfiguration(JSONObject(
            """{"sound": {"successBeepEnabled": false}, "scannerConfiguration": {"documentDetectionMode": "DETECT_AND_CROP_DOCUMENT"}}"""
        ))
        val viewModel = CheckScannerViewModel(
            configuration = configuration,
            nativeConfiguration = CheckNativeConfiguration(),
            scannerWrapper = CheckScannerFactory().create(configuration.scannerConfiguration),
            backgroundDispatcher = Dispatchers.Main,
            flashAvailable = false,
            beeper = StubSoundController(),
            shakePredicate = StubShakeAutoSnappingPredicate(),
        )
        // What CheckScannerView does with the view model's result.
        val results = mutableListOf<CheckScannerUiResult>()
        viewModel.submitAction.onEach { results += CheckScannerUiResult(it.status, it.croppedImage, it.check) }
            .launchIn(viewModel.viewModelScope)
        viewModel.permissionEnabled.value = true
        viewModel.screenState.value = ScreenState.Shown

        val camera = ScreenCamera(folder.root, checkOnDesk("A011000015A 1234567890C 1001"))
        viewModel.registerFrameHandlers(camera.view)
        camera.runUntil { results.isNotEmpty() }

        val json = results.single().toJson()
        assertEquals(CheckMagneticInkStripScanningStatus.SUCCESS.name, json.getString("status"))
        val check = USACheck(results.single().check!!)
        assertEquals("011000015", check.transitNumber.field.value!!.text)
        assertEquals("1234567890", check.accountNumber.field.value!!.text)
        assertEquals(880.0, results.single().croppedImage!!.info().getOrThrow().width.toDouble(), 2.0)
    }
}
