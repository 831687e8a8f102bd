/*
 * Runs DocumentCameraViewModel without its Compose screen. Session stands in for the host over a
 * real document, and newDocument creates that document once the SDK's setup has run on the main
 * looper. The viewModel helper puts every dispatcher on Dispatchers.Main, so idling the looper
 * runs the view model's coroutines. The first test wires the mock camera, frame handler,
 * auto-snapping and picture callback the way the screen does, then waits for a page and an error.
 * The second test has no camera or frame handler and presses the shutter with a scan limit of
 * zero.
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
import io.gallero.sdk.analytics.GalleroAnalyticsManager
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.documentscanner.DocumentScannerEngineMode
import io.gallero.sdk.documentscanner.DocumentScannerFactory
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.ScreenCamera
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementMode
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.configuration.DocumentFlowAppearanceConfiguration
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import io.gallero.sdk.ui_v2.document.screen.camera.IDocumentCameraSession
import io.gallero.sdk.ui_v2.document.screen.camera.IDocumentCameraSession.CameraScreenMode
import io.gallero.sdk.util.snap.StubSoundController
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The document scanner's camera screen: its view model on the document scanner, fed by the mock
 * camera, auto-snapping as the screen attaches it, and the snapped picture stored as a page of
 * the session's document, up to the licence check of the page's image processing.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentCameraScreenTest {

    /**
     * Its root is given to ScreenCamera, and JUnit deletes the folder after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** A light page on a dark desk. */
    private fun pageOnDesk(): Bitmap {
        // A 600x800 dark frame with a light page from (90,120) to (510,680), 15 percent in from
        // every edge; the stored original is checked against this frame's size.
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(30, 30, 30))
            drawRect(90f, 120f, 510f, 680f, Paint().apply { color = Color.rgb(235, 235, 235) })
        }
        return bitmap
    }

    /** The part of the host the camera screen talks to, over one document. */
    private class Session(override val document: Document, val limit: Int = 10) : IDocumentCameraSession {
        /**
         * Failures the view model reports, in order; the snapping test waits for one and expects
         * exactly one.
         */
        val errors = mutableListOf<Result.Failure>()
        /**
         * Dialogs the view model asks the host to show, kept so the test can press their buttons.
         */
        val dialogs = mutableListOf<GalleroDialogHandler>()
        override val lastPreviewUriToDisplay = MutableStateFlow<Uri?>(null)
        override val pagesCountToDisplay = MutableStateFlow(0)
        override val cameraMode = MutableStateFlow<CameraScreenMode>(CameraScreenMode.Common)
        override val showCancelDialog = MutableStateFlow(false)
        override val documentAnalysisMode = DocumentAnalysisMode.FILTERED_DOCUMENT
        override val importedImageUris = MutableSharedFlow<Uri>()
        /**
         * Derived from the stored pages, so with limit 0 and an empty document this is 0 - the
         * case the shutter test sets up.
         */
        override suspend fun pagesLeftToScan() = scanLimit() - document.pages.size
        override suspend fun scanLimit() = limit
        /**
         * Sets the displayed count from the stored pages, so it follows document.pages after each
         * update.
         */
        override suspend fun updateCurrentPreview() { pagesCountToDisplay.value = document.pages.size }
        override fun sessionError(error: Result.Failure) { errors += error }
        /**
         * Navigation, import and replace callbacks are no-ops, so only snapping, storage, dialogs
         * and errors are observed.
         */
        override suspend fun closeCamera() {}
        override suspend fun cameraNavigateAcknowledgement(page: Page) {}
        override suspend fun showDialog(handler: GalleroDialogHandler) { dialogs += handler }
        override suspend fun importImages() {}
        override suspend fun removeOldPageIfReplaceMode() {}
        override suspend fun cameraNavigateReviewOrSubmit(pageId: String?) {}
    }

    /**
     * Initialises the SDK with an empty JSON configuration and a delegate that ignores the answer.
     * It then idles the main looper so the setup posted there has run before the document is
     * created.
     */
    private fun newDocument(application: Application): Document {
        SBDSetupOperations.initializeSdk(application, org.json.JSONObject(), object : SBResultDelegate {
            override fun onResolvePromise(result: Any?) {}
            override fun onRejectPromise(error: SBWrapperError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        return GalleroSDK(application).documentApi.createDocument().getOrThrow()
    }

    private fun viewModel(
        application: Application,
        session: Session,
        scanner: Result<DocumentScanner>,
        frameHandler: DocumentScannerFrameHandler?,
    ): DocumentCameraViewModel {
        // One default configuration serves both the view model and its quality analyzer's
        // settings.
        val config = CameraScreenConfiguration()
        return DocumentCameraViewModel(
            config = config,
            appearance = DocumentFlowAppearanceConfiguration(),
            keepScreenOn = false,
            defaultFilter = null,
            acknowledgmentMode = AcknowledgementMode.NONE,
            contentResolver = application.contentResolver,
            cameraSession = session,
            frameHandler = frameHandler,
            documentScannerWrapper = scanner,
            documentQualityAnalyzerWrapper = DocumentQualityAnalyzerFactory().create(config.documentQualityAnalyzerConfiguration),
            flashAvailable = false,
            ioDispatcher = Dispatchers.Main,
            backgroundDispatcher = Dispatchers.Main,
            soundController = StubSoundController(),
            analyticsTracker = GalleroAnalyticsManager,
            arguments = Bundle(),
        ).also {
            // Set after construction to the state of a shown screen with camera permission, since
            // no screen is present to set them.
            it.permissionEnabled.value = true
            it.screenState.value = ScreenState.Shown
        }
    }

    @Test
    fun aPageSteadyInTheFramesIsSnappedIntoTheDocument() {
        val application: Application = ApplicationProvider.getApplicationContext()
        val session = Session(newDocument(application))
        // The mock camera shows pageOnDesk, and what it captures is stored under the temporary
        // folder.
        val camera = ScreenCamera(folder.root, pageOnDesk(), captured = true)
        // One scanner instance serves both sides: the frame handler gets the unwrapped scanner and
        // the view model gets the Result.
        val scanner = DocumentScannerFactory(DocumentScannerEngineMode.ML).create(DocumentScannerConfiguration.default())
        val frameHandler = DocumentScannerFrameHandler.attach(camera.view, scanner.getOrThrow())
        val viewModel = viewModel(application, session, scanner, frameHandler)
        // What the screen does once the camera is open: frames to the view model, auto-snapping
        // on the same detections, pictures back to the view model.
        viewModel.registerFrameHandlers(camera.view)
        DocumentAutoSnappingController.attach(camera.view, frameHandler).isEnabled = true
        camera.view.addPictureCallback(object : PictureCallback {
            override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) =
                viewModel.onPictureTaken(image, captureInfo)
        })

        // Waits for both conditions because the page is stored before its image processing reports
        // the licence error; stopping at the first page alone could end before the error arrives.
        camera.runUntil { session.document.pages.isNotEmpty() && session.errors.isNotEmpty() }

        // The picture is stored as the document's page; making its document image is where the
        // licence (which always refuses here) stops the page, and the session is told so.
        val page = session.document.pages.single()
        val original = page.originalImageRef!!.info().getOrThrow()
        // The original keeps the full 600x800 frame, with no crop to the detected page and no
        // scaling.
        assertEquals(600, original.width)
        assertEquals(800, original.height)
        assertTrue(session.errors.single() is Result.InvalidLicenseError)
    }

    @Test
    fun theShutterAtThePageLimitOpensTheLimitDialogWhoseOkShowsTheIntroduction() {
        val application: Application = ApplicationProvider.getApplicationContext()
        // A limit of 0 with no pages leaves pagesLeftToScan at 0 before the first snap.
        val session = Session(newDocument(application), limit = 0)
        val scanner = DocumentScannerFactory(DocumentScannerEngineMode.ML).create(DocumentScannerConfiguration.default())
        // Without a frame handler or camera, only the shutter path is exercised.
        val viewModel = viewModel(application, session, scanner, frameHandler = null)
        // Lets the view model's start-up coroutines finish before the shutter is pressed.
        shadowOf(Looper.getMainLooper()).idle()

        viewModel.onSnapClicked()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = session.dialogs.single()
        // The limit dialog offers only its OK button: neither the action button nor the cancel
        // button is visible.
        assertFalse(dialog.config.actionButton.visible || dialog.config.cancelButton.visible)
        // Pressing OK leads on to the introduction once the looper has run.
        dialog.okButtonClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.showIntroDialog.value)
    }
}
