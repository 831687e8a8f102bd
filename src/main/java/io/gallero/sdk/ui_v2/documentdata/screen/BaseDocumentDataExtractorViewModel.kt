/*
 * Runs a camera screen that reads data from a document. Results from a
 * DocumentDataExtractorFrameHandler are sorted by status into one `steps` flow, which moves from
 * Initial to Scanning and then to Success or one of four error steps. The UI reads that flow only
 * through `uiSteps`, `alertDialog` and `showScanningPolygon`. A collector set up in initViewModel
 * reacts to each step: it switches frame handling on or off, shows or hides the frozen bitmap,
 * resets the timers and plays the beep. Two wall-clock timers decide when a run of unusable frames
 * becomes an error step. Leaving the screen and handing over results go out through `closeAction`
 * and `submitAction`, and registerFrameHandlers must be called with the camera view before any
 * frames arrive.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.common.onFailure
import io.gallero.common.onSuccess
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractorFrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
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

/**
 * Camera options come from `configuration.cameraConfiguration` unless another configuration is
 * passed. They go straight to the base camera view model, with flash-on-snap turned off. If
 * `documentDataExtractorWrapper` holds a failure, the only thing this view model does is report it
 * through `closeAction`.
 */
@Suppress("LongParameterList")
abstract class BaseDocumentDataExtractorViewModel(
    val configuration: DocumentDataExtractorScreenConfiguration,
    nativeConfiguration: DocumentDataExtractorNativeConfiguration,
    documentDataExtractorWrapper: Result<DocumentDataExtractor>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    internal val dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController,
) : GalleroComposeCameraViewModel(
    cameraModule = cameraConfiguration.cameraModule,
    zoomSteps = cameraConfiguration.zoomSteps,
    defaultZoomFactor = cameraConfiguration.defaultZoomFactor,
    flashEnabled = cameraConfiguration.flashEnabled,
    minFocusDistanceLock = cameraConfiguration.minFocusDistanceLock,
    touchToFocusEnabled = cameraConfiguration.touchToFocusEnabled,
    pinchToZoomEnabled = cameraConfiguration.pinchToZoomEnabled,
    initialPlayFlashOnSnap = false,
    orientationLockMode = cameraConfiguration.orientationLockMode,
    cameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    flashAvailable = flashAvailable,
    fpsLimit = cameraConfiguration.fpsLimit,
    cameraLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution,
) {

    /**
     * `replay = 1` keeps a failure emitted during init, before the UI starts collecting, so a late
     * collector still receives it. `submitAction` has no replay or buffer, so a result emitted
     * while nobody collects is dropped.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    val submitAction = MutableSharedFlow<DocumentDataExtractionResult>()
    /**
     * Besides showing the intro, a true value pauses frame handling through the combine in
     * initViewModel.
     */
    val showIntroDialog = MutableStateFlow(false)
    val introDialogButtonEnabled = MutableStateFlow(false)

    val aspectRatio = configuration.viewFinder.aspectRatio

    private val accumulationTimeout = configuration.accumulationTimeout
    private val noDocumentFoundTimeout = configuration.noDocumentFoundTimeout
    /**
     * Each timer holds the System.currentTimeMillis() value taken at its first frame, or null
     * while it is not running.
     */
    private var accumulationTimerStarted: Long? = null
    private var documentNotFoundTimerStarted: Long? = null

    private val steps = MutableStateFlow<DocumentExtractionState>(DocumentExtractionState.Initial)

    /**
     * Holds the preview state last seen by `uiSteps`. The Initial branch of the step collector
     * checks it so that it does not start scanning while the preview is off.
     */
    private var previewActive = true

    // Falls back to the initial step whenever the camera preview is disabled.
    val uiSteps = steps.combine(previewEnabled) { state, enabled ->
        if (!enabled) {
            previewActive = false
            // Writing Initial back into steps, not just returning it, makes the Initial branch in
            // initViewModel run again. That re-arms frame handling and clears both timers; the
            // step moves on from Initial once the preview comes back.
            steps.value = DocumentExtractionState.Initial
            DocumentExtractionState.Initial
        } else {
            if (!previewActive) {
                previewActive = true
                // When the preview comes back and the step is already Initial, onInitialStep is
                // called directly. Writing Initial into the StateFlow again would not re-emit an
                // equal value, so the step collector would never run.
                if (state is DocumentExtractionState.Initial) onInitialStep()
            }
            state
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, DocumentExtractionState.Initial)
    /**
     * Each error step becomes a dialog handler whose buttons lead either back to Initial or to
     * closing the screen. onBackPressed treats any non-null value here as an open dialog.
     */
    val alertDialog = uiSteps.map { step ->
        when (step) {
            DocumentExtractionState.ErrorNoDocument -> scanningNoDocumentDialog()
            DocumentExtractionState.ErrorTooLong -> scanningTooLongDialog()
            DocumentExtractionState.ErrorUnacceptable -> unacceptableDataDialog()
            DocumentExtractionState.ErrorUnknown -> unsupportedDataDialog()
            else -> null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // The polygon is only shown while scanning with a detected document.
    val showScanningPolygon = uiSteps.map { state ->
        when (state) {
            is DocumentExtractionState.Scanning -> {
                when (state.detectionStatus) {
                    DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                    DocumentDetectionStatus.NOT_ACQUIRED,
                    -> {
                        false
                    }

                    else -> {
                        // Any other detection status shows the polygon, but only when extraction
                        // progress is enabled in the configuration.
                        configuration.extractionProgress.enabled
                    }
                }
            }

            else -> {
                false
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * `_bitmap` is given to the bitmap frame handler. The step collector sets that handler's
     * `showBitmap` to true on error and success steps and to false on Initial and Scanning.
     */
    private val _bitmap = MutableStateFlow<Bitmap?>(null)
    val bitmap: StateFlow<Bitmap?> = _bitmap

    private val bitmapFrameHandler = CustomBitmapFrameHandler(_bitmap)

    /**
     * Both properties are set only in initViewModel. When the extractor failed to build they are
     * never assigned, which is why registerFrameHandlers checks `isInitialized`.
     */
    lateinit var documentDataExtractor: DocumentDataExtractor
    lateinit var frameHandler: DocumentDataExtractorFrameHandler
    /**
     * Records whether the current step wants frames. The handler's real `isEnabled` also requires
     * the intro dialog to be closed.
     */
    private val frameHandlerEnabled = MutableStateFlow(false)
    private val enableContinuousScanning = nativeConfiguration.enableContinuousScanning

    /**
     * Sorts each frame result by status. For example, OK with a document clears both timers and
     * goes to Success. OK_BUT_NOT_CONFIRMED with a document feeds the accumulation timer. Any
     * status without a document, or ERROR_NOTHING_FOUND, feeds the not-found timer. The handler
     * returns false for every frame.
     */
    private val frameResultHandler = DocumentDataExtractorFrameHandler.ResultHandler { wrapper, _ ->
        wrapper
            .onSuccess { result ->
                // The frame handler callback is not suspending, so the state update blocks here.
                runBlocking {
                    when (result.status) {
                        DocumentDataExtractionStatus.OK_BUT_INVALID_DOCUMENT,
                        DocumentDataExtractionStatus.OK,
                            -> {
                            // Both timers are cleared so that a later scan, for example in
                            // continuous mode, starts counting from zero.
                            accumulationTimerStarted = null
                            documentNotFoundTimerStarted = null
                            if (result.document != null) {
                                submitResult(result)
                            } else {
                                nothingFound(result)
                            }
                        }

                        DocumentDataExtractionStatus.ERROR_UNKNOWN_DOCUMENT,
                        DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT,
                        DocumentDataExtractionStatus.OK_BUT_NOT_CONFIRMED,
                            -> {
                            if (result.document != null) {
                                processAccumulationResult(result)
                            } else {
                                nothingFound(result)
                            }
                        }

                        DocumentDataExtractionStatus.ERROR_BAD_CROP,
                        DocumentDataExtractionStatus.SCANNING_IN_PROGRESS_STILL_FOCUSING,
                        DocumentDataExtractionStatus.ERROR_NOTHING_FOUND,
                            -> {
                            nothingFound(result)
                        }
                    }
                }
            }
            .onFailure { error ->
                if (error is Result.OperationCanceledError) {
                    // A canceled operation is ignored: it neither stops scanning nor closes the
                    // screen.
                    return@onFailure
                }
                // Any other failure stops further frames before the failure is reported, so the
                // screen closes once rather than once per frame.
                frameHandler.isEnabled = false
                runBlocking {
                    closeAction.emit(error)
                }
            }
        return@ResultHandler false
    }

    init {
        if (documentDataExtractorWrapper is Result.Failure) {
            viewModelScope.launch {
                closeAction.emit(documentDataExtractorWrapper)
            }
        } else {
            // getOrThrow cannot throw here, because the failure case was handled just above.
            initViewModel(documentDataExtractorWrapper.getOrThrow())
        }
    }

    /**
     * The lateinit properties are assigned before the collectors start, because both collectors
     * use `frameHandler`. `steps` already holds Initial, so its Initial branch runs as soon as the
     * collector starts.
     */
    private fun initViewModel(extractor: DocumentDataExtractor) {
        documentDataExtractor = extractor
        frameHandler = DocumentDataExtractorFrameHandler(extractor)

        beeper.setUp()

        frameHandlerEnabled.combine(showIntroDialog) { frameHandlerEnabled, showIntroDialog ->
            frameHandler.isEnabled = (
                frameHandlerEnabled && !showIntroDialog
            )
        }.launchIn(viewModelScope)

        steps.onEach { step ->
            when (step) {
                DocumentExtractionState.Initial -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                    // While the preview is off, the start of scanning is left to `uiSteps`, which
                    // calls onInitialStep once the preview returns.
                    if (previewActive) onInitialStep()
                }

                DocumentExtractionState.ErrorNoDocument,
                DocumentExtractionState.ErrorTooLong,
                DocumentExtractionState.ErrorUnacceptable,
                DocumentExtractionState.ErrorUnknown,
                -> {
                    // Frame handling stops on an error step, so no more results arrive while the
                    // dialog is shown. The dialog's buttons or a back press move the step back to
                    // Initial, which turns handling on again.
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                }

                is DocumentExtractionState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                is DocumentExtractionState.Success -> {
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false
                    // The beep runs in its own coroutine so the success delay starts at once
                    // instead of waiting for the sound to finish.
                    viewModelScope.launch {
                        playBleepSound()
                    }
                    val duration = configuration.successOverlay.run {
                        timeout
                    }
                    // This suspends the step collector for the success overlay timeout. Steps
                    // written in the meantime are conflated, so only the latest one is handled
                    // afterwards.
                    delay(duration)
                    // In continuous mode the result is not submitted and scanning restarts from
                    // Initial. Otherwise the result goes out once through `submitAction`.
                    if (enableContinuousScanning) {
                        steps.value = DocumentExtractionState.Initial
                    } else {
                        submitAction.emit(step.result)
                    }
                }
            }
        }.launchIn(viewModelScope)

        setupBeeper(configuration.sound, configuration.vibration.enabled)

        // The extractor gets the scanner configuration only after the collectors and the beeper
        // are set up.
        extractor.setConfiguration(configuration.scannerConfiguration)

    }

    /**
     * On the first call, when the intro is set to show automatically, the intro dialog opens and
     * the step stays Initial. Frames resume once the dialog is dismissed, and the first result
     * moves the step on. Every other call goes straight to Scanning with nothing detected or
     * found.
     */
    private fun onInitialStep() {
        if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
            showIntroDialog.value = true
            userGuidanceShown = true
        } else {
            steps.value = DocumentExtractionState.Scanning(
                DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                DocumentDataExtractionStatus.ERROR_NOTHING_FOUND
            )
        }
    }

    /**
     * OK also clears the accumulation timer before going back to Initial. The Initial branch then
     * clears both timers again and starts scanning. Cancel closes the screen with
     * OperationCanceledError.
     */
    private suspend fun unsupportedDataDialog() = GalleroDialogHandler(
        configuration.unsupportedDocumentAlertDialog,
        okButtonClick = {
            accumulationTimerStarted = null
            steps.value = DocumentExtractionState.Initial
        },
        cancelButtonClick = {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        },
    )

    /**
     * OK returns to Initial to scan again, and cancel closes the screen as canceled by the user.
     */
    private suspend fun unacceptableDataDialog() = GalleroDialogHandler(
        configuration.cantProcessDocumentAlertDialog,
        okButtonClick = {
            steps.value = DocumentExtractionState.Initial
        },
        cancelButtonClick = {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        },
    )

    private suspend fun scanningTooLongDialog() = GalleroDialogHandler(
        configuration.scanningTooLongAlertDialog,
        okButtonClick = {
            steps.value = DocumentExtractionState.Initial
        },
        cancelButtonClick = {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        },
    )

    private suspend fun scanningNoDocumentDialog() = GalleroDialogHandler(
        configuration.noDocumentDetectedAlertDialog,
        okButtonClick = {
            steps.value = DocumentExtractionState.Initial
        },
        cancelButtonClick = {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        },
    )

    /**
     * Starts the not-found timer, or checks it, and resets the accumulation timer. With a
     * noDocumentFoundTimeout of 15000, a first frame at t=1000 sets the start time and shows
     * Scanning. A frame at t=10000 has waited 9000, which is not past the limit, so it stays
     * Scanning. A frame at t=16500 has waited 15500, which is past it, so the step becomes an
     * error.
     */
    private suspend fun nothingFound(result: DocumentDataExtractionResult) {
        accumulationTimerStarted = null
        documentNotFoundTimerStarted.let { startTime ->
            if (startTime == null) {
                documentNotFoundTimerStarted = System.currentTimeMillis()
                steps.value = DocumentExtractionState.Scanning(
                    result.documentDetectionResult.status,
                    result.status
                )
            } else {
                val duration = System.currentTimeMillis() - startTime
                if (duration <= noDocumentFoundTimeout) {
                    steps.value = DocumentExtractionState.Scanning(
                        result.documentDetectionResult.status,
                        result.status
                    )
                } else {
                    // After the timeout the last frame's status picks the error. The two
                    // document-specific statuses get their own dialogs, and every other status
                    // counts as no document.
                    when (result.status) {
                        DocumentDataExtractionStatus.ERROR_UNKNOWN_DOCUMENT -> {
                            steps.value = DocumentExtractionState.ErrorUnknown
                        }

                        DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT -> {
                            steps.value = DocumentExtractionState.ErrorUnacceptable
                        }

                        else -> {
                            steps.value = DocumentExtractionState.ErrorNoDocument
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like nothingFound but uses `accumulationTimeout` and resets the not-found timer.
     * Alternating between the two kinds of result therefore restarts each timer. With a timeout of
     * 5000, a document still unconfirmed 6000 ms after its first frame becomes ErrorTooLong unless
     * the status names a specific error.
     */
    private suspend fun processAccumulationResult(result: DocumentDataExtractionResult) {
        documentNotFoundTimerStarted = null
        accumulationTimerStarted.let { startTime ->
            if (startTime == null) {
                accumulationTimerStarted = System.currentTimeMillis()
                steps.value = DocumentExtractionState.Scanning(
                    result.documentDetectionResult.status,
                    result.status
                )
            } else {
                val duration = System.currentTimeMillis() - startTime
                if (duration <= accumulationTimeout) {
                    steps.value = DocumentExtractionState.Scanning(
                        result.documentDetectionResult.status,
                        result.status
                    )
                } else {
                    val state = when (result.status) {
                        DocumentDataExtractionStatus.ERROR_UNKNOWN_DOCUMENT -> {
                            DocumentExtractionState.ErrorUnknown
                        }

                        DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT -> {
                            DocumentExtractionState.ErrorUnacceptable
                        }

                        else -> {
                            DocumentExtractionState.ErrorTooLong
                        }
                    }
                    steps.value = state
                }
            }
        }
    }

    private suspend fun submitResult(result: DocumentDataExtractionResult) {
        // The step collector handles everything after success: it stops frames, plays the beep,
        // waits, and then submits or restarts.
        steps.value = DocumentExtractionState.Success(result)
    }

    /**
     * Chooses the beep sound resource by sound type and passes the beep and vibration switches to
     * the sound controller.
     */
    protected fun setupBeeper(
        beepConfig: Sound,
        vibrationEnabled: Boolean
    ) {
        beeper.setBleepResId(
            when (beepConfig.soundType) {
                SoundType.MODERN_BEEP -> io.gallero.sdk.ui_v2.common.R.raw.bleep_modern
                SoundType.CLASSIC_BEEP -> io.gallero.sdk.base.R.raw.bleep
            }
        )
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    var beepJob: Job? = null

    protected suspend fun playBleepSound() {
        // A new sound starts only when no beep is still playing, so quick successive successes do
        // not overlap. The job clears itself when the sound ends.
        if (beepJob == null || !beepJob!!.isActive) {
            beepJob = viewModelScope.launch(dispatcher) {
                beeper.playBleepSound()
                beepJob = null
            }
        }
    }

    fun onIntroClicked() {
        showIntroDialog.value = true
    }

    fun onIntroDialogDismiss() {
        showIntroDialog.value = false
    }

    /**
     * The sound controller is released before the base class clears its own resources.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    /**
     * Each handler is removed before it is added, so calling this again with the same camera does
     * not register it twice. The extractor handlers are attached only when the extractor was
     * built.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        camera.removeFrameHandler(bitmapFrameHandler)
        camera.addFrameHandler(bitmapFrameHandler)
        if (this::frameHandler.isInitialized) {
            camera.removeFrameHandler(frameHandler)
            camera.addFrameHandler(frameHandler)
            frameHandler.removeResultHandler(frameResultHandler)
            frameHandler.addResultHandler(frameResultHandler)
        }
    }

    /**
     * Back closes the intro first if it is open. If an error dialog is showing, back returns to
     * Initial, the same as its OK button. Otherwise it closes the screen as canceled by the user.
     */
    fun onBackPressed() {
        if (showIntroDialog.value) {
            showIntroDialog.value = false
            return
        }
        if (alertDialog.value != null) {
            steps.value = DocumentExtractionState.Initial
            return
        }
        viewModelScope.launch {
            closeAction.emit(Result.OperationCanceledError("Canceled by user"))
        }
    }
}
