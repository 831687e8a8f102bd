/*
 * Runs the document camera screen as a state machine held in one StateFlow of ScanningState steps.
 * The steps run from an optional delay, through guidance and live scanning, to capture, saving,
 * quality analysis, result preview and finalization. Live frames from the document scanner frame
 * handler reach the UI only in the scanning-type steps, and the current step decides whether that
 * handler runs at all. A captured or imported image becomes a Saving step that adds a page to the
 * session document, detects and crops its polygon, then goes to quality analysis or straight to
 * snap feedback, before Finalize navigates away or returns to Initial. Flows such as uiSteps,
 * autoSnappingEnabled and drawPolygon are derived from the step and from the session's preview and
 * dialog state. Scanner, analyzer and license failures set the Error step and are reported through
 * cameraSession.sessionError.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.page.PageImageSource
import io.gallero.sdk.analytics.AnalyticsEventFactory
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzer
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerResult
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.camera.CapturePhotoQualityPrioritization
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.common.camera.TakePictureClickAction
import io.gallero.sdk.ui_v2.common.components.FlashClickAction
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.dqaRotationToImageRotation
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementMode
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.configuration.DocumentFlowAppearanceConfiguration
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFeedbackNone
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFunnelAnimation
import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceVisibility
import io.gallero.sdk.ui_v2.document.screen.camera.IDocumentCameraSession.CameraScreenMode
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.preprocessImportedImage
import io.gallero.sdk.util.snap.SoundController

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Every camera-level setting passed to the base class comes from config.cameraConfiguration,
 * except the blink-on-snap flag from captureFeedback and the orientation lock from appearance. The
 * capture quality setting is converted between the two enum types by serializing it to JSON and
 * parsing it back.
 */
class DocumentCameraViewModel(
    val config: CameraScreenConfiguration,
    val appearance: DocumentFlowAppearanceConfiguration,
    val keepScreenOn: Boolean,
    private val defaultFilter: ParametricFilter?,
    private val acknowledgmentMode: AcknowledgementMode,
    internal val contentResolver: ContentResolver,
    internal val cameraSession: IDocumentCameraSession,
    val frameHandler: DocumentScannerFrameHandler?,
    val documentScannerWrapper: Result<DocumentScanner>,
    private val documentQualityAnalyzerWrapper: Result<DocumentQualityAnalyzer>,
    flashAvailable: Boolean,
    private val ioDispatcher: CoroutineContext,
    internal val backgroundDispatcher: CoroutineContext,
    private val soundController: SoundController,
    private val analyticsTracker: IGalleroAnalyticsTracker,
    arguments: Bundle,
) : GalleroComposeCameraViewModel(
    cameraModule = config.cameraConfiguration.cameraModule,
    zoomSteps = listOf(1.0, 12.0),
    defaultZoomFactor = config.cameraConfiguration.defaultZoomFactor,
    flashEnabled = config.cameraConfiguration.flashEnabled,
    minFocusDistanceLock = config.cameraConfiguration.minFocusDistanceLock,
    touchToFocusEnabled = config.cameraConfiguration.touchToFocusEnabled,
    pinchToZoomEnabled = config.cameraConfiguration.pinchToZoomEnabled,
    initialPlayFlashOnSnap = config.captureFeedback.cameraBlinkEnabled,
    orientationLockMode = appearance.orientationLockMode,
    cameraPreviewMode = config.cameraConfiguration.cameraPreviewMode,
    flashAvailable = flashAvailable,
    fpsLimit = config.cameraConfiguration.fpsLimit,
    cameraLiveScannerResolution = config.cameraConfiguration.cameraLiveScannerResolution,
    captureQualityPrioritization = CapturePhotoQualityPrioritization.fromJson(config.cameraConfiguration.captureQualityPrioritization.toJson()),
) {
    // Downsized crop of the last detected document, used by finalizeAnimation as the snap preview.
    // This class owns it: the old image is closed before a new one is stored, and it is closed and
    // cleared once the animation step has been chosen.
    private var croppedImagePreview: ImageRef? = null

    // Assigned only in initViewModel, when both wrappers succeeded; on the failure path it stays
    // uninitialized, and any read throws UninitializedPropertyAccessException.
    lateinit var documentScanner: DocumentScanner

    lateinit var documentQualityAnalyzer: DocumentQualityAnalyzer

    // True only in the ShowGuidance, Scanning, Error and ErrorLimitReached steps, as set by the
    // state machine in initStateMachine.
    val introDialogButtonEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // The step's wish to run live detection; initSettings combines it with the intro and cancel
    // dialogs before it reaches frameHandler.isEnabled.
    private val frameHandlerEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // The single source of truth for the screen; every other step-related flow in this class is
    // derived from it, and only code in this class writes it.
    private val steps: MutableStateFlow<ScanningState> = MutableStateFlow(defaultScanningState())
    // What the UI renders: the real step while the preview is enabled and no cancel dialog is
    // open, otherwise the default starting state. This hides capture or result overlays behind a
    // dialog or a paused preview without changing the underlying step.
    val uiSteps: StateFlow<ScanningState> = combine(
        steps,
        previewEnabled,
        cameraSession.showCancelDialog
    ) { steps, isPreviewEnabled, isShowCancelDialog ->
        if (isPreviewEnabled && !isShowCancelDialog) {
            steps
        } else {
            defaultScanningState()
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, defaultScanningState())
    val pagesCount: StateFlow<Int> = cameraSession.pagesCountToDisplay
    val lastPreviewUriToDisplay: StateFlow<Uri?> = cameraSession.lastPreviewUriToDisplay

    // Latest live detection result for polygon drawing; it is cleared whenever a step leaves
    // scanning so that a stale polygon is not drawn.
    val scanningResultFlow: MutableStateFlow<DocumentDetectionResult?> = MutableStateFlow(null)
    // Emitted from the frame result handler only while the step accepts frames; it has no replay,
    // so frames emitted with no collector are dropped.
    val frameFlow = MutableSharedFlow<FrameHandler.Frame>()

    // Non-null only during ShowResult, carrying the preview bitmap the snap animation shows.
    val snapPreviewBitmap: StateFlow<PreviewBitmap?> = steps.map {
        when (it) {
            is ShowResult -> it.previewBitmap
            else -> null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // A progress indicator is shown only while the Delay step waits out initialScanDelay.
    val showProgress: StateFlow<Boolean> = steps.map { step ->
        when (step) {
            is Delay -> true
            else -> false
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // The user's auto-snapping choice, seeded from the configuration and flipped by
    // SnapModeClickAction in processAction.
    private val _autoSnappingEnabled: MutableStateFlow<Boolean> = MutableStateFlow(config.cameraConfiguration.autoSnappingEnabled)
    // Auto-snapping is effective only in Scanning or ShowGuidance; in any other step it reads
    // false even if the user turned it on, so capture and processing steps never auto-trigger.
    val autoSnappingEnabled: StateFlow<Boolean> = combine(_autoSnappingEnabled, steps) { autoSnapping, step ->
        when (step) {
            is Scanning, is ShowGuidance -> autoSnapping
            else -> false
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Polygons are drawn only while Scanning, not during guidance; with AUTO_CAPTURE_ONLY the
    // polygon follows the user's auto-snapping toggle.
    val drawPolygon: StateFlow<Boolean> = combine(_autoSnappingEnabled, steps) { autoSnapping, step ->
        when (step) {
            is Scanning -> when (config.polygon.visibility) {
                UserGuidanceVisibility.ENABLED -> true
                UserGuidanceVisibility.DISABLED -> false
                UserGuidanceVisibility.AUTO_CAPTURE_ONLY -> autoSnapping
            }

            else -> false
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // The mapped value is ignored, so this depends only on the configured visibility: every
    // setting except DISABLED gives true.
    val isPolygonEnabled: StateFlow<Boolean> = autoSnappingEnabled.map {
        config.polygon.visibility != UserGuidanceVisibility.DISABLED
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Cleared only by updateCounterVisibility in Replace mode when the scan limit differs from 1.
    val showPagePreviewCounter = MutableStateFlow(true)

    // Receives each live detection result. Successful results are published only in Scanning,
    // ShowGuidance or Capturing, and a detection status in the OK family ends the guidance step.
    // Any failure other than cancellation disables the frame handler and ends the session with an
    // error.
    private val frameResultHandler = DocumentScannerFrameHandler.ResultHandler { result, frame ->
        // an error thrown while handling a successful frame is handled as a failure below
        var frameResult = result
        if (result is Result.Success) {
            try {
                val documentResult = result.data
                // Capturing is included so that detection keeps updating during the short window
                // between the shutter and the Saving step.
                if (steps.value is Scanning || steps.value is ShowGuidance || steps.value is Capturing) {
                    // The handler is not a suspend function, so the emit to the shared flow blocks
                    // this callback's thread until every collector has received the frame.
                    runBlocking {
                        frameFlow.emit(frame)
                    }
                    scanningResultFlow.value = documentResult
                } else {
                    scanningResultFlow.value = null
                }
                // Guidance stays on screen until the scanner first reports a usable document (any
                // OK status, including the OK_BUT variants); then the screen switches to plain
                // Scanning.
                if (steps.value is ShowGuidance && hideDetectionStatus(documentResult.status)) {
                    steps.value = Scanning
                }
            } catch (failure: Result.Failure) {
            } catch (error: Throwable) {
                frameResult = Result.UnknownError(error.message ?: "Unknown error")
            }
        }
        val failureResult = frameResult
        // A cancelled operation is not treated as an error, so it neither disables the frame
        // handler nor ends the session.
        if (failureResult is Result.Failure && failureResult !is Result.OperationCanceledError) {
            try {
                // Live detection is stopped before the error is reported, so no further frames are
                // processed once the session has failed.
                frameHandler?.isEnabled = false
                scanningResultFlow.value = null
                runBlocking {
                    cameraSession.sessionError(failureResult)
                }
            } catch (failure: Result.Failure) {
            } catch (error: Throwable) {
                Result.UnknownError(error.message ?: "Unknown error")
            }
        }

        // The handler returns false on every path.
        false
    }

    // Declared before the init block so that it is already initialized when initSettings combines
    // it; Kotlin runs property initializers and init blocks in the order they appear.
    val showIntroDialog: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // Initialization order matters because init runs before later declarations are initialized.
    // Every property used by initViewModel is declared above this block.
    init {
        // If either engine could not be created, the screen goes straight to Error and the state
        // machine is never started, so none of the step handlers run.
        if (documentScannerWrapper is Result.Failure || documentQualityAnalyzerWrapper is Result.Failure) {
            steps.value = Error
            runBlocking {
                // The scanner's error takes precedence over the analyzer's, and a generic error is
                // used only if neither wrapper exposes one.
                cameraSession.sessionError(
                    documentScannerWrapper.errorOrNull()
                        ?: documentQualityAnalyzerWrapper.errorOrNull()
                        ?: Result.UnknownError("Unknown error during screen initialization")
                )
            }
        } else {
            // initViewModel runs only when both wrappers are Result.Success, so its getOrThrow
            // calls cannot fail.
            initViewModel()
        }
    }

    // Order matters: the engines are assigned before initSettings configures them, and the state
    // machine is collecting before the imports and re-init watchers can write steps.
    private fun initViewModel() {
        documentScanner = documentScannerWrapper.getOrThrow()
        documentQualityAnalyzer = documentQualityAnalyzerWrapper.getOrThrow()
        initSettings()
        initStateMachine()
        // Each URI emitted by the session's import flow becomes a Saving step through
        // handleImportedImages.
        cameraSession.importedImageUris.onEach(::handleImportedImages).launchIn(viewModelScope)
        handleCameraReinitOnStateChanges()
        handleCounterVisibility()
    }

    // Resets the screen when the camera mode, the displayed page count or the screen state
    // changes. The ShowGuidance, Scanning and Initial steps are kept as they are. The error steps
    // are cleared only once the screen is shown again, and any other step, including Delay and all
    // processing steps, is forced back to Initial.
    private fun handleCameraReinitOnStateChanges() {
        combine(
            cameraSession.cameraMode,
            cameraSession.pagesCountToDisplay,
            screenState
        ) { _, _, screenState ->
            if (steps.value is ShowGuidance || steps.value is Scanning || steps.value is Initial ||
                steps.value == ErrorLimitReached || steps.value == Error
            ) {
                // Example: the limit is reached (ErrorLimitReached), the user deletes a page on
                // another screen and returns; the screen state becomes Shown and the flow restarts
                // at Initial, where onInitialStep checks the limit again.
                if ((steps.value == ErrorLimitReached || steps.value == Error) && screenState == ScreenState.Shown) {
                    steps.value = Initial
                }
            } else {
                // An in-flight capture or a pending Delay is dropped here, because the mode or
                // page count it was based on is no longer current.
                steps.value = Initial
            }
        }.launchIn(viewModelScope)
    }

    // The counter depends on both the mode and the page count. The launch sets the initial value
    // from the current mode straight away, without waiting for the combine to emit.
    private fun handleCounterVisibility() {
        combine(cameraSession.pagesCountToDisplay, cameraSession.cameraMode) { _, mode ->
            updateCounterVisibility(mode)
        }.launchIn(viewModelScope)
        viewModelScope.launch {
            updateCounterVisibility(cameraSession.cameraMode.value)
        }
    }

    // The frame handler runs only when the step wants it and neither the intro nor the cancel
    // dialog is open; any change to one of the three re-evaluates it.
    private fun initSettings() {
        combine(frameHandlerEnabled, showIntroDialog, cameraSession.showCancelDialog) { enabled, isShowIntro, isShowCancelDialog ->
            frameHandler?.isEnabled = enabled && !isShowIntro && !isShowCancelDialog
        }.launchIn(viewModelScope)

        soundController.setVibrationEnabled(config.vibration.enabled)

        // The current scanner configuration is copied and only its parameters are replaced, so the
        // scanner's other settings are kept.
        val scannerConfiguration = documentScanner.copyCurrentConfiguration()
        scannerConfiguration.parameters = config.scannerParameters
        documentScanner.setConfiguration(scannerConfiguration)

        // The autoRotateImages value at the top level of the screen configuration overrides the
        // one inside the analyzer configuration.
        documentQualityAnalyzer.setConfiguration(
            config.documentQualityAnalyzerConfiguration.copy(
                autoRotateImages = config.autoRotateImages,
            )
        )
    }

    // Runs each step's side effects. Collection is sequential and StateFlow conflates values, so a
    // step set while a suspend handler is still running is seen only after that handler returns.
    // An intermediate step can be skipped if another one replaces it first.
    private fun initStateMachine() {
        steps.onEach { step ->
            when (step) {
                is Delay -> onDelayStep()
                // Entering Initial stops detection and clears the old polygon before onInitialStep
                // picks the next live step.
                Initial -> {
                    scanningResultFlow.value = null
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    onInitialStep()
                }
                is ShowGuidance -> {
                    frameHandlerEnabled.value = true
                    introDialogButtonEnabled.value = true
                }
                Scanning -> {
                    frameHandlerEnabled.value = true
                    introDialogButtonEnabled.value = true
                }
                // Detection keeps running while capturing, but the intro button is disabled so the
                // dialog cannot open mid-capture.
                Capturing -> {
                    frameHandlerEnabled.value = true
                    introDialogButtonEnabled.value = false
                }
                is Saving -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    onSaveStep(step)
                }
                is QualityAnalyze -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    onAnalyzeStep(step)
                }
                is ShowResult -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    scanningResultFlow.value = null
                }
                is Finalize -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    scanningResultFlow.value = null
                    onFinalizeStep(step)
                }
                Error -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = true
                    scanningResultFlow.value = null
                }
                ErrorLimitReached -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = true
                    scanningResultFlow.value = null
                }
            }
        }.launchIn(viewModelScope)
    }

    // The checks run in priority order: scan limit first, then the overlay setting, then
    // first-time guidance.
    private suspend fun onInitialStep() {
        when {
            shouldShowScanLimit() -> {
                steps.value = ErrorLimitReached
            }
            // With the scan assistance overlay turned off, guidance is never shown and scanning
            // starts directly.
            !config.scanAssistanceOverlay.visible -> {
                steps.value = Scanning
            }
            // Guidance is shown on the first pass only; later passes through Initial reach the
            // else branch and start Scanning. The scan-area animation is used only when no view
            // finder is visible.
            !userGuidanceShown -> {
                steps.value = ShowGuidance(shouldAnimateScanArea = !config.viewFinder.visible)
                userGuidanceShown = true
                if (config.introduction.showAutomatically) {
                    showIntroDialog.value = true
                }
            }
            else -> {
                steps.value = Scanning
            }
        }
    }

    // The wait uses the configured initial scan delay; after it, the normal Initial logic runs.
    private suspend fun onDelayStep() {
        delay(config.timeouts.initialScanDelay.toLong())
        steps.value = Initial
    }

    // Decides where the screen goes once a page has been fully processed, based on the camera mode
    // and the remaining page budget.
    private suspend fun onFinalizeStep(step: Finalize) {
        withContext(backgroundDispatcher) {
            frameHandlerEnabled.value = false
            introDialogButtonEnabled.value = false
            val page = step.page
            when (cameraSession.cameraMode.value) {
                is CameraScreenMode.Replace -> {
                    // 1. replace mode - remove old page
                    // 2. navigate Review/Submit
                    cameraSession.removeOldPageIfReplaceMode()
                    // Replace and Add pass the new page's id to navigation; in both modes the
                    // camera then restarts at Initial.
                    cameraSession.cameraNavigateReviewOrSubmit(page.uuid)
                    steps.value = Initial
                }
                is CameraScreenMode.Add -> {
                    // 1. add mode
                    // 2. navigate Review/Submit
                    cameraSession.cameraNavigateReviewOrSubmit(page.uuid)
                    steps.value = Initial
                }
                is CameraScreenMode.Common -> {
                    // regular Snap
                    when {
                        // With review after each scan, every snap in Common mode leaves the camera
                        // for review or submit.
                        config.openReviewAfterEachScan -> {
                            cameraSession.cameraNavigateReviewOrSubmit(null)
                            steps.value = Initial
                        }
                        // When this page used up the budget, the screen navigates away and parks
                        // in ErrorLimitReached. Tapping the shutter there shows the limit dialog,
                        // and handleCameraReinitOnStateChanges clears it once the screen is shown
                        // again.
                        cameraSession.pagesLeftToScan() <= 0 -> {
                            cameraSession.cameraNavigateReviewOrSubmit(null)
                            steps.value = ErrorLimitReached
                        }
                        else -> {
                            // With auto-snapping on, the screen waits autoSnappingDelay before
                            // going back to Initial, which keeps the same document from being
                            // captured again at once.
                            if (_autoSnappingEnabled.value) {
                                delay(config.cameraConfiguration.autoSnappingDelay.toLong())
                            }
                            cameraSession.updateCurrentPreview()
                            steps.value = Initial
                        }
                    }
                }
            }
        }
    }

    // Runs quality analysis on the new page, can rotate it, records analytics, then chooses
    // between acknowledgement and finalization. The choice depends on the acknowledgment mode and
    // on whether the quality meets the configured minimum.
    private suspend fun onAnalyzeStep(step: QualityAnalyze) {
        withContext(backgroundDispatcher) {
            frameHandlerEnabled.value = false
            introDialogButtonEnabled.value = false
            val page = step.page
            // Without the image processing license, the session ends with an error and the page is
            // not analyzed.
            if (!SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING)) {
                cameraSession.sessionError(Result.InvalidLicenseError("License is not valid or Feature Feature.IMAGE_PROCESSING not licensed!"))
                steps.value = Error
                return@withContext
            }
            // Which image is analyzed depends on the session's documentAnalysisMode; see
            // getImageForQualityAnalysis.
            val imageRef = withContext(ioDispatcher) {
                getImageForQualityAnalysis(page)
            }
            val analyzerResult = if (imageRef != null) {
                withContext(backgroundDispatcher) {
                    analyzeQuality(imageRef)
                }
            } else {
                // A missing image or an empty analysis result falls back to a result with
                // documentFound false and null quality. That result fails the minimum-quality
                // check and skips rotation.
                null
            } ?: DocumentQualityAnalyzerResult(false, null, null, null, emptyList(), emptyList(), emptyList())
            if (config.autoRotateImages && analyzerResult.documentFound) {
                // A missing orientation counts as 0.0, which is then converted to an
                // ImageRotation.
                val orientationDegrees = (analyzerResult.orientation ?: 0.0).dqaRotationToImageRotation()
                if (orientationDegrees != ImageRotation.NONE && orientationDegrees != ImageRotation.CLOCKWISE_180) {
                    // skip 0 and 180 degrees
                    page.apply(orientationDegrees)
                }
            }

            // The elvis operator binds tighter than >=, so this reads (rank or 0) >= minimum rank.
            // Example: GOOD ranks 4 and a REASONABLE minimum ranks 3, so the page is valid; a null
            // quality gives 0 and can never pass, since the lowest rank is 1.
            val valid = analyzerResult.quality?.toStep() ?: 0 >= config.acknowledgement.minimumQuality.toStep()
            val qualityEvent = if (page.source == PageImageSource.IMPORTED)
                AnalyticsEventFactory.importedImageQualityResult
            else
                AnalyticsEventFactory.scannedImageQualityResult
            // When the analyzer returned no quality, the analytics event records
            // STATUS_DOCUMENT_NOT_DETECTED instead.
            qualityEvent.values = listOf(analyzerResult.quality?.name ?: STATUS_DOCUMENT_NOT_DETECTED)
            analyticsTracker.registerEvent(qualityEvent)
            // The quality is stored on the page even when the fallback result leaves it null.
            page.documentQuality = analyzerResult.quality

            // ALWAYS sends even good pages to acknowledgement, and NONE finalizes even poor ones.
            // Any other mode acknowledges only pages below the minimum. The step is reset to
            // Initial before navigating, so the camera is idle when the user returns.
            if (valid) {
                when (acknowledgmentMode) {
                    AcknowledgementMode.ALWAYS -> {
                        steps.value = Initial
                        cameraSession.cameraNavigateAcknowledgement(page)
                    }
                    else -> finalizeAnimation(page, 0)
                }
            } else {
                when (acknowledgmentMode) {
                    AcknowledgementMode.NONE -> finalizeAnimation(page, 0)
                    else -> {
                        steps.value = Initial
                        cameraSession.cameraNavigateAcknowledgement(page)
                    }
                }
            }
        }
    }

    @VisibleForTesting
    internal fun getImageForQualityAnalysis(page: Page): ImageRef? {
        return if (cameraSession.documentAnalysisMode == DocumentAnalysisMode.FILTERED_DOCUMENT)
            page.documentImageRef
        else
            page.unfilteredDocumentImageRef
    }

    // Turns a captured or imported image into a page. The page is added to the document, the
    // polygon is detected on the stored original, a cropped preview is kept for the snap
    // animation, and the page then goes to analyzeNewPage.
    private suspend fun onSaveStep(step: Saving) {
        withContext(backgroundDispatcher) {
            frameHandlerEnabled.value = false
            introDialogButtonEnabled.value = false

            val analyzeDocumentQualityAfterScan = step.analyzeDocumentQualityAfterScan
            val originalImage = step.imageRef

            // The incoming image is closed once addPage returns, whether or not adding succeeded.
            val resultPage = originalImage.use { addPage(it) }

            when (resultPage) {
                is Result.Success -> {
                    val page = resultPage.data
                    // no need for crop, just put page to the doc
                    if (step.imageSource == PageImageSource.MANUAL_SNAP && !config.cameraConfiguration.autoCropOnManualSnap) {
                        // A manual snap with auto-crop turned off keeps the page as captured: it
                        // skips detection and the license check, and no new crop preview is made.
                        page.source = step.imageSource
                        analyzeNewPage(page, analyzeDocumentQualityAfterScan)
                        return@withContext
                    }
                    when {
                        // Detection and cropping need both the scanner and image processing
                        // licenses; without them the session error is reported and the step is
                        // left unchanged.
                        !SapSingleton.getInstance().checkLicenseStatus(Feature.DOCUMENT_SCANNER) || !SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING) -> {
                            cameraSession.sessionError(Result.InvalidLicenseError("License is not valid or Feature.DOCUMENT_SCANNER || Feature.IMAGE_PROCESSING not licensed!"))
                            return@withContext
                        }
                    }
                    // Detection runs on the page's stored original image; if there is none, the
                    // screen shows Error.
                    val processedPage = page.originalImageRef
                    if (processedPage == null) {
                        steps.value = Error
                        return@withContext
                    }
                    processedPage.use { storedPage ->
                        val detectorConfiguration = documentScanner.copyCurrentConfiguration()
                        // Aspect ratio constraints are cleared so that any document shape is
                        // accepted on the still image. The scanner keeps this configuration
                        // afterwards; the only other place in this class that sets it is
                        // initSettings.
                        detectorConfiguration.parameters.aspectRatios = emptyList()
                        documentScanner.setConfiguration(detectorConfiguration)
                        val detectionResult = documentScanner.run(storedPage)
                        // A non-cancel failure moves the step to Error and reports it, but the
                        // code below still runs, so the page gets the full-image polygon.
                        if (detectionResult is Result.Failure && detectionResult !is Result.OperationCanceledError) {
                            try {
                                handleFailure(detectionResult)
                            } catch (failure: Result.Failure) {
                            } catch (error: Throwable) {
                                Result.UnknownError(error.message ?: "Unknown error")
                            }
                        }
                        // A failed or cancelled detection gives null here and takes the full-image
                        // branch.
                        val documentResult = detectionResult.getOrNull()
                        if (documentResult != null) {
                            croppedImagePreview?.close()
                            // The preview is cropped to the detected polygon and downsized; the
                            // previous preview is closed first, so only one is held at a time.
                            croppedImagePreview = ImageProcessor(storedPage)
                                .crop(documentResult.pointsNormalized)
                                .resize(1000)
                                .processedImageRef()
                            // update detected polygon
                            page.apply(newPolygon = documentResult.pointsNormalized.takeIf { it.isNotEmpty() }
                                ?: PolygonHelper.getFullPolygon(),
                                newFilters = defaultFilter?.let { listOf(it) })
                            // The real detection status is kept even for the OK_BUT variants,
                            // while an empty polygon is replaced by the full-image polygon. The
                            // default filter, when configured, is applied only in this branch.
                            page.documentDetectionStatus = documentResult.status
                        } else {
                            // nothing detected, use default full image polygon
                            page.apply(newPolygon = PolygonHelper.getFullPolygon())
                            // Without a detection result the page keeps the whole image and is
                            // marked ERROR_NOTHING_DETECTED, with no default filter applied.
                            page.documentDetectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED
                        }
                        // set image source
                        page.source = step.imageSource
                        analyzeNewPage(page, analyzeDocumentQualityAfterScan)
                    }
                }
                is Result.Failure -> {
                    // Failing to add the page to the document ends the flow in Error with a
                    // session error.
                    handleFailure(resultPage)
                }
            }
        }
    }

    // Replace mode is exempt from the limit: an exhausted budget blocks the Common and Add modes
    // only.
    private suspend fun shouldShowScanLimit(): Boolean {
        val pagesLeft = cameraSession.pagesLeftToScan()
        return pagesLeft <= 0 && cameraSession.cameraMode.value !is CameraScreenMode.Replace
    }

    // In Replace mode the counter is shown only when the scan limit is exactly 1; in every other
    // mode it is always shown.
    private suspend fun updateCounterVisibility(cameraScreenMode: CameraScreenMode) {
        when (cameraScreenMode) {
            is CameraScreenMode.Replace -> {
                val limit = cameraSession.scanLimit()
                showPagePreviewCounter.value = limit == 1
            }
            else -> {
                showPagePreviewCounter.value = true
            }
        }
    }

    // True for OK and each OK_BUT variant listed; every other status keeps guidance on screen.
    private fun hideDetectionStatus(status: DocumentDetectionStatus) = if ((status == DocumentDetectionStatus.OK) ||
        (status == DocumentDetectionStatus.OK_BUT_BAD_ANGLES) ||
        (status == DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO) ||
        (status == DocumentDetectionStatus.OK_BUT_TOO_SMALL) ||
        (status == DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH) ||
        (status == DocumentDetectionStatus.OK_BUT_TOO_DARK)
    ) true else false

    // Removing before adding keeps repeated calls from registering the same frame handler or
    // result handler twice on the camera.
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        frameHandler?.let {
            camera.removeFrameHandler(it)
            camera.addFrameHandler(it)
            it.removeResultHandler(frameResultHandler)
            it.addResultHandler(frameResultHandler)
        }
    }

    // Example: with initialScanDelay 0 the screen starts at Initial; with any positive delay it
    // starts at Delay, animating the scan area only when no view finder is visible.
    private fun defaultScanningState(): ScanningState {
        return if (config.timeouts.initialScanDelay > 0)
            Delay(shouldAnimateScanArea = !config.viewFinder.visible)
        else Initial
    }

    // Called with each captured image. A capture is accepted only from the guidance or scanning
    // steps, which move to Capturing here. While a page is still being processed the image is
    // ignored, and from any other step the screen resets to Initial and drops the image.
    override fun onPictureTaken(image: ImageRef, data: CaptureInfo) {
        if (steps.value is ShowGuidance || steps.value is Scanning) {
            steps.value = Capturing
        }
        when {
            // Scanning cannot remain at this point, because it was just changed to Capturing, so
            // in practice only Capturing continues.
            steps.value is Capturing || steps.value is Scanning -> Unit
            else -> {
                // Being mid-processing leaves the current step untouched; the steps that reach the
                // reset are Initial, Delay, Error and ErrorLimitReached.
                if (isInActiveProcessingState()) return
                else {
                    steps.value = Initial
                    return
                }
            }
        }
        // A failed preprocessing other than cancellation goes through handleFailure, which sets
        // Error and reports a session error.
        val originalPage = image.preprocessImportedImage(0)
        if (originalPage is Result.Failure && originalPage !is Result.OperationCanceledError) {
            try {
                handleFailure(originalPage)
            } catch (failure: Result.Failure) {
            } catch (error: Throwable) {
                Result.UnknownError(error.message ?: "Unknown error")
            }
        }
        if (originalPage is Result.Success) {
            try {
                val storedOriginalImage = originalPage.data
                // The sound and the Saving transition run on the background dispatcher, so this
                // callback returns at once.
                viewModelScope.launch(backgroundDispatcher) {
                    soundController.playBleepSound()
                    // Quality analysis is skipped only when acknowledgement is NONE and
                    // auto-rotation is off, because then its result would change neither the flow
                    // nor the page.
                    val shouldAnalyzeQuality = !(acknowledgmentMode == AcknowledgementMode.NONE && !config.autoRotateImages)
                    // Whether the image was captured automatically decides the page source, which
                    // onSaveStep uses to choose whether a manual snap is cropped.
                    val imageSource = if (data.isCapturedAutomatically) PageImageSource.AUTO_SNAP else PageImageSource.MANUAL_SNAP
                    saveAndAnalyzeNewPage(storedOriginalImage, shouldAnalyzeQuality, imageSource)
                }
            } catch (failure: Result.Failure) {
            } catch (error: Throwable) {
                Result.UnknownError(error.message ?: "Unknown error")
            }
        }
    }

    // The steps from ShowResult to Finalize make up one capture in progress; a new picture
    // arriving during any of them is ignored.
    private fun isInActiveProcessingState(): Boolean {
        return steps.value is ShowResult || steps.value is Saving || steps.value is QualityAnalyze || steps.value is Finalize
    }

    // Called by the UI when the snap animation ends. The step moves on to Finalize only if it is
    // still ShowResult, so a reset that happened during the animation is not overridden.
    fun onResultShown() {
        viewModelScope.launch {
            cameraSession.updateCurrentPreview()
            val value = steps.value
            if (value is ShowResult) {
                steps.value = Finalize(value.page)
            }
        }
    }

    // Only sets the Saving step; the work itself is done by onSaveStep when the state machine
    // collects that step.
    @VisibleForTesting internal suspend fun saveAndAnalyzeNewPage(originalImage: ImageRef, analyzeDocumentQualityAfterScan: Boolean, imageSource: PageImageSource) {
        steps.value = Saving(originalImage, analyzeDocumentQualityAfterScan, imageSource)
    }

    // Where the new page goes depends on the mode. Common appends it, Replace inserts it right
    // after the page being replaced, and Add inserts it after the current page. If the reference
    // page is not found, the page is appended.
    private fun addPage(imageRef: ImageRef): Result<Page> {
        return when (val cameraMode = cameraSession.cameraMode.value) {
            CameraScreenMode.Common -> {
                cameraSession.document.addPage(imageRef)
            }
            is CameraScreenMode.Replace -> {
                // Example: pages [A, B, C] and replacing B gives index 1, so the new page is
                // inserted at 2, giving [A, B, new, C]. The old page is removed later, through
                // removeOldPageIfReplaceMode in onFinalizeStep.
                val replacePageIndex = cameraSession.document.pages.indexOfFirst { it.uuid == cameraMode.pageId }
                if (replacePageIndex != -1) {
                    cameraSession.document.insertPage(imageRef, replacePageIndex + 1)
                } else {
                    cameraSession.document.addPage(imageRef)
                }
            }
            is CameraScreenMode.Add -> {
                val insertPageIndex = cameraSession.document.pages.indexOfFirst { it.uuid == cameraMode.currentPageId }
                if (insertPageIndex != -1) {
                    cameraSession.document.insertPage(imageRef, insertPageIndex + 1)
                } else {
                    cameraSession.document.addPage(imageRef)
                }
            }
        }
    }

    // Either hands the page to the QualityAnalyze step or skips analysis and starts the snap
    // feedback directly.
    private suspend fun analyzeNewPage(page: Page, analyzeDocumentQualityAfterScan: Boolean) {
        when {
            analyzeDocumentQualityAfterScan -> {
                runDocumentQualityAnalyze(page)
            }
            else -> {
                finalizeAnimation(page, 0)
            }
        }
    }

    private suspend fun runDocumentQualityAnalyze(page: Page) {
        steps.value = QualityAnalyze(page)
    }

    // Runs the analyzer and never throws a failure: a cancelled run is ignored, any other failure
    // sets Error and reports it, and both return the empty fallback result.
    @VisibleForTesting
    internal suspend fun analyzeQuality(imagePage: ImageRef): DocumentQualityAnalyzerResult {
        return withContext(backgroundDispatcher) {
            val res = documentQualityAnalyzer.run(imagePage)
            if (res is Result.Failure) {
                if (res is Result.OperationCanceledError) Unit
                else try {
                    handleFailure(res)
                } catch (failure: Result.Failure) {
                } catch (error: Throwable) {
                    Result.UnknownError(error.message ?: "Unknown error")
                }
            }
            res.getOrNull() ?: DocumentQualityAnalyzerResult(false, null, null, null, emptyList(), emptyList(), emptyList())
        }
    }

    // Sets Error and then blocks the calling thread until the session has recorded the failure.
    @VisibleForTesting
    internal fun handleFailure(failure: Result.Failure) {
        steps.value = Error
        runBlocking(viewModelScope.coroutineContext) {
            cameraSession.sessionError(failure)
        }
    }

    // Ranks quality from 1 (VERY_POOR) to 5 (EXCELLENT), so the minimum-quality check can compare
    // ranks numerically.
    private fun DocumentQuality.toStep() =
        when (this) {
            DocumentQuality.VERY_POOR -> 1
            DocumentQuality.POOR -> 2
            DocumentQuality.REASONABLE -> 3
            DocumentQuality.GOOD -> 4
            DocumentQuality.EXCELLENT -> 5
        }

    // Snapping is allowed only from the guidance or scanning steps. In Common mode an exhausted
    // budget shows the limit dialog instead, and in auto-snapping mode the shutter works only if
    // the configuration enables it there.
    override suspend fun toggleSnap() {
        if (steps.value !is ShowGuidance && steps.value !is Scanning) return
        if (cameraSession.cameraMode.value is CameraScreenMode.Common) {
            val pagesLeft = cameraSession.pagesLeftToScan()
            if (pagesLeft <= 0) {
                showLimitDialog()
                return
            }
        }
        // autoSnappingEnabled is the derived flow, so this check looks at the effective
        // auto-snapping state for the current step.
        if (autoSnappingEnabled.value && !config.bottomBar.shutterButton.enabledInAutoSnappingMode) {
            return
        }
        super.toggleSnap()
    }

    // Shows the configured limit dialog with only its OK button; pressing OK opens the intro
    // dialog.
    private suspend fun showLimitDialog() {
        // The configured dialog object is changed in place, so its action and cancel buttons stay
        // hidden for any later use of the same configuration.
        val alertDialog = config.limitReachedAlertDialog.also {
            it.actionButton.visible = false
            it.cancelButton.visible = false
        }
        val dialog = GalleroDialogHandler(
            alertDialog,
            okButtonClick = { viewModelScope.launch { showIntroDialog() } }
        )
        cameraSession.showDialog(dialog)
    }

    // Imports are started only from the guidance or scanning steps, so an import cannot begin
    // while a capture is in progress.
    fun onImportClicked() {
        val value = steps.value
        if (value is Scanning || value is ShowGuidance) {
            onAction(ImportClickAction)
        }
    }

    fun onPermissionDeny() {
        viewModelScope.launch {
            cameraSession.closeCamera()
        }
    }

    fun onSnapModeClicked() {
        onAction(SnapModeClickAction)
    }

    fun onAutoSnappingTriggered() {
        // no-op
    }

    // The shutter takes a picture only from the live steps; when the limit has been reached, it
    // shows the limit dialog instead.
    fun onSnapClicked() {
        val value = steps.value
        if (value is Scanning || value is ShowGuidance) {
            onAction(TakePictureClickAction)
        }
        if (value == ErrorLimitReached) {
            viewModelScope.launch {
                showLimitDialog()
            }
        }
    }

    fun onTorchClicked() {
        onAction(FlashClickAction)
    }

    fun onPagesPreviewClicked() {
        onAction(ReviewClickAction)
    }

    fun onIntroIconClicked() {
        onAction(IntroClickAction)
    }

    fun dismissIntroDialog() {
        showIntroDialog.value = false
    }

    // Opens the intro dialog; while it is open, initSettings keeps the frame handler disabled.
    suspend fun showIntroDialog() {
        showIntroDialog.value = true
    }

    // Handles the queued UI actions sent through onAction by the click handlers above.
    override suspend fun processAction(action: UiAction) {
        when (action) {
            IntroClickAction -> showIntroDialog()
            ReviewClickAction -> {
                // Review opens only when the document already has at least one page; otherwise the
                // click does nothing.
                if (cameraSession.document.pages.isNotEmpty()) {
                    cameraSession.cameraNavigateReviewOrSubmit(null)
                }
            }
            // Flipping the toggle also updates autoSnappingEnabled and drawPolygon, since both
            // combine it with the current step.
            SnapModeClickAction -> _autoSnappingEnabled.value = !_autoSnappingEnabled.value
            ImportClickAction -> cameraSession.importImages()
        }
    }

    // A null URI is ignored. Otherwise the image is decoded on the background dispatcher and
    // always saved with quality analysis, whatever the acknowledgment mode.
    private suspend fun handleImportedImages(imagesUri: Uri?) {
        imagesUri?.let { uri ->
            withContext(backgroundDispatcher) {
                // If the stream cannot be opened or decoding gives null, nothing is saved and the
                // step is left unchanged.
                val importedImage = contentResolver.openInputStream(uri)?.use { ImageRef.fromInputStream(it) }
                if (importedImage != null) {
                    saveAndAnalyzeNewPage(importedImage, true, PageImageSource.IMPORTED)
                }
            }
        }
    }

    // Chooses the snap feedback. The animated modes show the cropped preview as ShowResult when
    // one exists, and otherwise go straight to Finalize. Every call in this class passes 0 for
    // imageOrientation.
    private fun finalizeAnimation(
        page: Page,
        imageOrientation: Int,
    ) {
        when (config.captureFeedback.snapFeedbackMode) {
            is PageSnapCheckMarkAnimation, is PageSnapFunnelAnimation -> {
                // With no preview (for example, a manual snap without auto-crop), Finalize follows
                // directly. If the bitmap conversion fails, ShowResult is still used, with a null
                // bitmap.
                steps.value = croppedImagePreview
                    ?.toBitmap()
                    ?.let { bitmap ->
                        ShowResult(PreviewBitmap(bitmap.getOrNull(), imageOrientation), page)
                    } ?: Finalize(page)
                croppedImagePreview?.close()
                croppedImagePreview = null
            }
            is PageSnapFeedbackNone -> {
                // With feedback turned off, the cropped preview is not closed here; it stays until
                // the next detection in onSaveStep replaces it.
                steps.value = Finalize(page)
            }
        }
    }

    // Volume keys act as a shutter only when hardware capture is enabled and the on-screen shutter
    // would also be usable in the current auto-snapping state.
    fun onKeyCode(keyEvent: KeyEvent): Boolean {
        return if (config.cameraConfiguration.captureWithHardwareButtonsEnabled &&
            (!autoSnappingEnabled.value || config.bottomBar.shutterButton.enabledInAutoSnappingMode)
        ) {
            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_UP,
                -> {
                    viewModelScope.launch {
                        toggleSnap()
                    }
                    // Returning true consumes the volume key event, so it does not also change the
                    // volume; every other key, or a disabled hardware shutter, returns false.
                    true
                }
                else -> {
                    false
                }
            }
        } else {
            false
        }
    }

    companion object {
        /**
         * Reported as the quality analytics value when the analyzer gave no quality for the page.
         */
        const val STATUS_DOCUMENT_NOT_DETECTED = "DOCUMENT_NOT_DETECTED"
    }
}
