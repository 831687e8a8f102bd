/*
 * Builds a one-page document in the setup step, then drives CroppingViewModel directly, with a
 * stub session in place of the host screen. The SDK is initialised and the main looper idled
 * before createDocument, so its setup work finishes first. Every dispatcher the view model
 * receives is Dispatchers.Main, so each idle() call runs its queued coroutines on the test thread.
 * The test compares the detected polygon with the sheet drawn here, then rotates, applies the crop
 * and expects the page's stored rotation and polygon to be as before.
 */
package io.gallero.sdk.ui_v2.document

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.DocumentScannerEngineMode
import io.gallero.sdk.documentscanner.DocumentScannerFactory
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.ICroppingViewModel
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The cropping screen on a page of a document made with the real DocumentApi (the page's image a
 * light sheet on a dark desk, drawn here): its view model detects the sheet and, behind the
 * refusing licence, leaves the page as it was when the crop is applied.
 */
@RunWith(RobolectricTestRunner::class)
class CroppingScreenTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val application: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs every task queued on the Robolectric main looper, which is where the view model's
     * Main-dispatched coroutines are posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Records what the wrapper's handler answers. */
    private class Recorder : SBResultDelegate {
        val results = mutableListOf<Any?>()
        val errors = mutableListOf<SBWrapperError>()
        override fun onResolvePromise(result: Any?) { results += result }
        override fun onRejectPromise(error: SBWrapperError) { errors += error }
    }

    private lateinit var document: Document

    @Before
    fun documentWithOnePage() {
        SBDSetupOperations.initializeSdk(application, JSONObject(), Recorder())
        idle()
        // A 400x300 dark image with a light rectangle from (80,60) to (320,240), a fifth of the
        // width and of the height in from each edge; these are the ratios the polygon check
        // expects.
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(30, 30, 30))
            drawRect(80f, 60f, 320f, 240f, Paint().apply { color = Color.rgb(235, 235, 235) })
        }
        val file = folder.newFile("sheet.png")
        // Saved as PNG, which is lossless, so the stored image has the drawn pixels exactly.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        document = GalleroSDK(application).documentApi.createDocument().getOrThrow()
        // The refusing licence fails the page's image processing, but the page and its original
        // image are stored.
        document.addPage(Uri.fromFile(file))
    }

    @Test
    fun theViewModelDetectsTheSheetAndTheRefusedLicenceLeavesThePageUnchanged() {
        // The only page and its polygon from before any cropping, kept to compare after applyCrop.
        val page = document.pages.single()
        val storedPolygon = page.polygon
        val applied = mutableListOf<Unit>()
        // Stands in for the host: it counts croppingApplied calls, does nothing on preview
        // updates, and turns any session error into a test failure.
        val session = object : ICroppingViewModel {
            override val document = this@CroppingScreenTest.document
            override suspend fun croppingApplied() { applied += Unit }
            override suspend fun updateCurrentPreview() {}
            override fun sessionError(error: Result.Failure) = throw AssertionError(error.message)
        }
        // The page to crop is named by its uuid under the pageIdArg argument, and the real ML
        // scanner does the detection.
        val viewModel = CroppingViewModel(
            config = CroppingScreenConfiguration(),
            scanSession = session,
            documentScannerWrapper = DocumentScannerFactory(DocumentScannerEngineMode.ML).create(),
            documentAnalysisMode = DocumentAnalysisMode.UNFILTERED_DOCUMENT,
            documentQualityAnalyzerWrapper = DocumentQualityAnalyzerFactory().create(),
            bottomBarBackground = GalleroColor("#000000"),
            topBarBackground = GalleroColor("#000000"),
            ioDispatcher = Dispatchers.Main,
            backgroundDispatcher = Dispatchers.Main,
            arguments = Bundle().apply { putString("pageIdArg", page.uuid) },
        )
        // Lets the view model's start-up work on the main looper finish before detection is
        // requested.
        idle()
        // The user taps "detect".
        viewModel.detectPolygon()
        idle()

        val polygon = viewModel.croppingState.polygon.value
        // Corners are rounded to one decimal. For x, 80/400 and 320/400 give 0.2 and 0.8; for y,
        // 60/300 and 240/300 give 0.2 and 0.8. They come in the order top-left, top-right,
        // bottom-right, bottom-left.
        assertEquals(listOf(0.2f, 0.8f, 0.8f, 0.2f), polygon.map { it.x }.map { Math.round(it * 10) / 10f })
        assertEquals(listOf(0.2f, 0.2f, 0.8f, 0.8f), polygon.map { it.y }.map { Math.round(it * 10) / 10f })

        // Even after a rotation and the crop, the stored rotation stays NONE and the polygon is
        // unchanged, while croppingApplied still runs exactly once.
        viewModel.rotate()
        viewModel.applyCrop()
        idle()
        assertEquals(1, applied.size)
        assertEquals(ImageRotation.NONE, page.rotation)
        assertEquals(storedPolygon, page.polygon)
    }
}
