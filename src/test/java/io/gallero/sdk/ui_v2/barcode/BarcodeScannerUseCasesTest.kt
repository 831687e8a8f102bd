/*
 * Drives each barcode use-case view model on frames from the mock camera. Each test builds a
 * screen configuration from JSON, a scanner from the factory using that configuration's scanner
 * settings, and a view model on the main dispatcher. runCamera draws codes into a PNG, feeds it
 * through a mock camera view to the view model's frame handler, and advances the main looper by
 * two seconds. Answers are read from the last value the view model's result flow replays, after a
 * submit where the use case needs one. The activity field also initializes the licence manager
 * before any view model exists.
 */
package io.gallero.sdk.ui_v2.barcode

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.google.zxing.MultiFormatWriter
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeScannerFactory
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.common.BarcodeSubmit
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningStep
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.util.snap.SoundControllerImpl
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import com.google.zxing.BarcodeFormat as ZxingFormat

/**
 * The barcode screen's use cases behind the wrapper's licence check: the configuration comes from
 * JSON as the plugin sends it, the scanner from the factory the screen's graph uses, and frames
 * from an image file the test draws, fed by the mock camera to the view model's frame handler.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodeScannerUseCasesTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * As a field initializer, this runs once per test instance, before the test body builds any
     * view model.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also {
        // The SDK's initialization (no licence key: the stand-in refuses every licence anyway).
        SapSingleton.initializeSapManager(it.application, null)
    }

    /** Draws the codes side by side on white and writes them as a PNG frame. */
    private fun frameWith(vararg codes: Pair<ZxingFormat, String>): String {
        // Each code gets a 260-pixel slot (a 220-pixel code plus a 40-pixel gap) after a 40-pixel
        // margin, so two codes give a 560x300 bitmap.
        val bitmap = Bitmap.createBitmap(260 * codes.size + 40, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        codes.forEachIndexed { i, (format, text) ->
            val matrix = MultiFormatWriter().encode(text, format, 220, 220)
            for (x in 0 until matrix.width) for (y in 0 until matrix.height)
                // Only set modules are painted black, with code i offset to x = 40 + i * 260, so
                // the second code starts at x 300.
                if (matrix[x, y]) bitmap.setPixel(40 + i * 260 + x, 40 + y, Color.BLACK)
        }
        // The name carries the number of codes, so frames with different counts get different
        // files.
        val file = File(folder.root, "frame${codes.size}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /** Feeds [framePath] through the mock camera to [viewModel]'s frame handler. */
    private fun runCamera(viewModel: BaseBarcodeViewModel, framePath: String) {
        val provider = object : FenriZoResourceProvider {
            override val frameImagePath = framePath
            override val capturedImagePath: String? = null
        }
        val camera = GalleroFenriZoView(activity, null, CameraViewType.Mock(provider, delayBetweenFramesMs = 100))
        // If the view model has no frame handler, !! fails the test here.
        camera.addFrameHandler(viewModel.frameHandler!!)
        activity.setContentView(FrameLayout(activity).apply {
            addView(camera, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        })
        // Twenty steps of 100 ms give two seconds of clock time, about twenty deliveries of the
        // same frame.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    private fun configuration(json: String) = BarcodeScannerScreenConfiguration(JSONObject(json))

    /**
     * Half a second of clock time, for work queued by a submit or an action to run.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun scanner(config: BarcodeScannerScreenConfiguration) = BarcodeScannerFactory().create(config.scannerConfiguration)

    /**
     * Null when the result flow has replayed nothing yet; the forceClose test relies on that.
     */
    private fun BaseBarcodeViewModel.lastResult(): BarcodeScannerUiResult? = resultFlow.replayCache.lastOrNull()

    @Test
    fun singleScanningReturnsTheCodeInTheCameraFrame() {
        // With the confirmation sheet off, the first detected code becomes the result without any
        // action from the test.
        val config = configuration("""{"useCase": {"_type": "SingleScanningMode", "confirmationSheetEnabled": false}}""")
        val viewModel = SingleScanningUseCaseViewModel(
            configuration = config,
            nativeConfiguration = BarcodeNativeConfiguration(),
            scannerWrapper = scanner(config),
            dispatcher = Dispatchers.Main,
            flashAvailable = false,
            beeper = SoundControllerImpl(activity),
        )
        runCamera(viewModel, frameWith(ZxingFormat.QR_CODE to "gallero-42"))

        val result = viewModel.lastResult()
        assertNotNull("no result", result)
        result!!
        // The count is 1 even though the same frame was fed about twenty times.
        val item = result.toJson().getJSONArray("items").getJSONObject(0)
        assertEquals(1, result.items.size)
        assertEquals("gallero-42", item.getJSONObject("barcode").getString("text"))
        assertEquals("QR_CODE", item.getJSONObject("barcode").getString("format"))
        assertEquals(1, item.getInt("count"))
    }

    @Test
    fun multipleScanningCountsSeveralCodesAndSubmitsThem() {
        // COUNTING mode with a long repeat delay; the test expects each code to be counted once
        // across the repeated frames.
        val config = configuration(
            """{"useCase": {"_type": "MultipleScanningMode", "mode": "COUNTING", "countingRepeatDelay": 60000}}"""
        )
        val viewModel = MultipleScanningUseCaseViewModel(
            config, BarcodeNativeConfiguration(), scanner(config), Dispatchers.Main, false, SoundControllerImpl(activity)
        )
        // The screen grants the camera permission before frames count.
        viewModel.permissionEnabled.value = true
        // A QR code and a CODE_128 share one frame, so both formats must be found in the same
        // image.
        runCamera(viewModel, frameWith(ZxingFormat.QR_CODE to "first", ZxingFormat.CODE_128 to "SECOND-2"))
        // Submitting and then idling lets the submission reach the result flow.
        viewModel.submitCurrentResult()
        idle()

        val items = viewModel.lastResult()!!.items
        assertEquals(mapOf("first" to 1, "SECOND-2" to 1), items.associate { it.barcode.text to it.count })
        // The format comes back as the SDK's own BarcodeFormat, matching the ZXing format that was
        // drawn.
        assertEquals(BarcodeFormat.CODE_128, items.first { it.barcode.text == "SECOND-2" }.barcode.format)
    }

    @Test
    fun findAndPickChecksOffTheExpectedCodesOnly() {
        // "wanted" is expected once and "missing" twice; neither count is reached in the frame for
        // "missing".
        val config = configuration(
            """{"useCase": {"_type": "FindAndPickScanningMode", "countingRepeatDelay": 60000,
               "expectedBarcodes": [{"barcodeValue": "wanted", "count": 1}, {"barcodeValue": "missing", "count": 2}]}}"""
        )
        val viewModel = FindAndPickUseCaseViewModel(
            config, BarcodeNativeConfiguration(), scanner(config), Dispatchers.Main, false, SoundControllerImpl(activity)
        )
        viewModel.permissionEnabled.value = true
        runCamera(viewModel, frameWith(ZxingFormat.QR_CODE to "wanted", ZxingFormat.QR_CODE to "unexpected"))
        viewModel.submitCurrentResult()
        idle()

        val items = viewModel.lastResult()!!.items.associate { it.barcode.text to it.count }
        // Only expected codes are returned: "unexpected" is left out, and "missing" appears with 0
        // although it was never seen.
        assertEquals(mapOf("wanted" to 1, "missing" to 0), items)
    }

    @Test
    fun theItemMappersAnswerIsShownOnTheScannedItemBeforeItIsReturned() {
        // With the confirmation sheet on, a scanned code stops at a presenting step until
        // BarcodeSubmit.
        val config = configuration("""{"useCase": {"_type": "SingleScanningMode", "confirmationSheetEnabled": true}}""")
        val mapped = mutableListOf<String>()
        (config.useCase as SingleScanningMode).barcodeInfoMapping.barcodeItemMapper =
            BarcodeItemMapper { item, result, _ ->
                mapped += item.text
                // The mapper answers at once through the callback with a title, a subtitle and an
                // image string.
                result.onResult(BarcodeMappedData("Product " + item.text, "from the mapper", "BARCODE_IMAGE"))
            }
        val viewModel = SingleScanningUseCaseViewModel(
            config, BarcodeNativeConfiguration(), scanner(config), Dispatchers.Main, false, SoundControllerImpl(activity)
        )
        viewModel.permissionEnabled.value = true
        runCamera(viewModel, frameWith(ZxingFormat.QR_CODE to "4006381333931"))

        // The cast fails the test if the view model is at any other step.
        val step = viewModel.uiSteps.value as SingleScanningStep.PresentingResult
        // The mapper ran exactly once, although the frame was delivered about twenty times.
        assertEquals(listOf("4006381333931"), mapped)
        assertEquals("Product 4006381333931", step.data.title)
        assertEquals("from the mapper", step.data.subtitle)

        // BarcodeSubmit confirms the presented item, and only then does the result flow get it.
        viewModel.onAction(BarcodeSubmit)
        idle()
        assertEquals("4006381333931", viewModel.lastResult()!!.items.single().barcode.text)
    }

    @Test
    fun forceCloseCancelsARunningScreenWithoutResult() {
        val config = configuration("""{"useCase": {"_type": "MultipleScanningMode"}}""")
        val viewModel = MultipleScanningUseCaseViewModel(
            config, BarcodeNativeConfiguration(), scanner(config), Dispatchers.Main, false, SoundControllerImpl(activity)
        )
        // Closes the view model without any camera run or frame.
        viewModel.forceClose()
        idle()

        // closeAction replays exactly one value, an OperationCanceledError, and the result flow
        // stays empty.
        assertTrue(viewModel.closeAction.replayCache.single() is Result.OperationCanceledError)
        assertEquals(null, viewModel.lastResult())
    }
}
