/*
 * Runs the check scanning camera screen as a state machine held in the steps flow. Live frames
 * pass through a CheckScannerFrameHandler, whose result handler sends each result, by its MICR
 * status, to nothingFound, processIncompleteResult or processResult, and these advance steps. A
 * collector on steps turns each step into side effects: it gates the frame handler and the shake
 * predicate, shows or hides the bitmap overlay, and resets the timers. uiSteps combines steps with
 * preview enablement, and the dialog and layout flows are derived from it. In high-resolution mode
 * a good live result triggers a snap, and onPictureTaken scans the still image again before
 * Success. Success either loops back to Initial or emits submitAction; failures and cancellation
 * leave through closeAction, and registerFrameHandlers must be called with the camera before any
 * frames arrive.
 */
package io.gallero.sdk.ui_v2.check.screen

import android.graphics.Bitmap

import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.autosnapping.IShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.check.CheckScannerFrameHandler
import io.gallero.sdk.check.CheckScanningResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState.ErrorCheck
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState.ErrorLicense
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState.ErrorNoDocumentImage
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState.Initial
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState.Processing
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState.Success
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.util.snap.SoundController

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

/**
 * The scanner arrives as a Result. On Failure, init only emits it to closeAction, so the lateinit
 * checkScanner and frameHandler are never set, and any path that reads checkScanner would throw
 * UninitializedPropertyAccessException.
 */
abstract class BaseCheckScannerViewModel(
    val configuration: CheckScannerScreenConfiguration,
    nativeConfiguration: CheckNativeConfiguration,
    private val scannerWrapper: Result<CheckScanner>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    internal val backgroundDispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController,
    private val shakePredicate: IShakeAutoSnappingPredicate,
) : GalleroComposeCameraViewModel(
    cameraConfiguration.cameraModule,
    cameraConfiguration.zoomSteps,
    cameraConfiguration.defaultZoomFactor,
    cameraConfiguration.flashEnabled,
    cameraConfiguration.minFocusDistanceLock,
    cameraConfiguration.touchToFocusEnabled,
    cameraConfiguration.pinchToZoomEnabled,
    false,
    orientationLockMode = cameraConfiguration.orientationLockMode,
    cameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    flashAvailable = flashAvailable,
    fpsLimit = cameraConfiguration.fpsLimit,
    cameraLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution,
) {

    /**
     * A replay of 1 keeps a failure emitted from init before the UI starts collecting, so the
     * first collector still receives it.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(1)

    /**
     * With no replay and no buffer, a result emitted while nothing is collecting is dropped.
     */
    val submitAction = MutableSharedFlow<CheckScanningResult>(0)

    val showIntroDialog = MutableStateFlow(false)

    /**
     * This is true only in the Initial and Scanning steps and false in every error, capture,
     * processing and success step.
     */
    val introDialogButtonEnabled = MutableStateFlow(false)

    val aspectRatio = configuration.viewFinder.aspectRatio

    val captureHighResolutionImage = configuration.captureHighResolutionImage
    /**
     * Holds the wall-clock millis at which the current run of incomplete results began; null means
     * no run is in progress. Every step other than Initial and Scanning clears it, and so does
     * nothingFound.
     */
    internal var accumulationTimeoutStarted: Long? = null
    /**
     * Holds the start of the current run of nothing-found results; processIncompleteResult and
     * every step other than Initial and Scanning clear it.
     */
    private var noDocumentResultStarted: Long? = null

    /**
     * Both timeouts are compared with differences of System.currentTimeMillis, so they are read as
     * milliseconds.
     */
    private val incompleteResultTimeout = configuration.accumulationTimeout
    private val noDocumentTimeout = configuration.noCheckFoundTimeout

    /**
     * This is the internal step and the single source of truth; the UI reads the filtered uiSteps
     * instead.
     */
    private val steps = MutableStateFlow<CheckScanningState>(CheckScanningState.Initial)

    /**
     * Records whether the preview was enabled the last time uiSteps was evaluated. It starts as
     * true, so the Initial branch in initViewModel can call onInitialStep at once.
     */
    private var previewActive = true

    // While the camera preview is disabled the screen falls back to the initial step.
    val uiSteps = combine(
        steps, previewEnabled
    ) { steps, enabled ->
        if (!enabled) {
            // This is set before steps is reset, so the Initial branch of the steps collector sees
            // false and skips onInitialStep while the preview is off.
            previewActive = false
            // Writing steps inside combine triggers combine again, but with enabled still false it
            // yields Initial once more, so the loop settles.
            this@BaseCheckScannerViewModel.steps.value = CheckScanningState.Initial
            Initial
        } else {
            if (!previewActive) {
                previewActive = true
                // This catches the onInitialStep call that the steps collector skipped while the
                // preview was off.
                if (steps is Initial) onInitialStep()
            }
            steps
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, Initial)

    /**
     * Only ErrorCheck and ErrorNoDocumentImage produce a dialog; ErrorLicense and every other step
     * map to null. A new handler is built on each emission.
     */
    val alertDialog = uiSteps.map<CheckScanningState, GalleroDialogHandler?> { state ->
        when (state) {
            ErrorCheck -> noCheckDetectedAlert()
            ErrorNoDocumentImage -> imageNotGoodAlertDialog()
            else -> null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The initial value true is replaced by false as soon as the first Initial from uiSteps is
     * mapped.
     */
    val showCardLayout = uiSteps.map { it !is Initial }
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val showScanningPolygon = uiSteps.map { it is CheckScanningState.Scanning }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * CustomBitmapFrameHandler receives this flow. The steps collector turns showBitmap on in the
     * error and success steps and off in Initial and Scanning.
     */
    val bitmap = MutableStateFlow<Bitmap?>(null)

    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)
    /**
     * This is combined with showIntroDialog in initViewModel, so the live frame handler runs only
     * when the step allows it and the intro dialog is hidden.
     */
    private val frameHandlerEnabled = MutableStateFlow(false)

    private val enableContinuousScanning = nativeConfiguration.enableContinuousScanning

    lateinit var checkScanner: CheckScanner
    var frameHandler: CheckScannerFrameHandler? = null

    /**
     * A new picture cancels any still-image scan that is still running, so at most one scan job is
     * kept.
     */
    private var savingJob: Job? = null
    var beepJob: Job? = null

    init {
        if (scannerWrapper is Result.Failure) {
            viewModelScope.launch {
                closeAction.emit(scannerWrapper)
            }
        } else initViewModel(scannerWrapper)
    }

    private fun initViewModel(checkScannerWrapper: Result<CheckScanner>) {
        // This is reached only when scannerWrapper is not a Failure, so getOrThrow is expected to
        // return.
        checkScanner = checkScannerWrapper.getOrThrow()
        frameHandler = CheckScannerFrameHandler(checkScanner)

        beeper.setUp()

        combine(frameHandlerEnabled, showIntroDialog) { frameHandlerEnabled, showIntroDialog ->
            frameHandler?.isEnabled = frameHandlerEnabled && !showIntroDialog
        }.launchIn(viewModelScope)

        // The collector handles one step at a time. While the Success branch is suspended in
        // delay, later steps are conflated, and only the latest value is seen once the branch has
        // finished.
        steps.onEach { step ->
            when (step) {
                CheckScanningState.Initial -> {
                    bitmapFrameHandler.showBitmap = false
                    introDialogButtonEnabled.value = true
                    frameHandlerEnabled.value = true
                    shakePredicate.isEnabled = false
                    // When the preview is inactive the call is deferred to uiSteps, which makes it
                    // on re-enable.
                    if (previewActive) onInitialStep()
                }

                is CheckScanningState.Scanning -> {
                    bitmapFrameHandler.showBitmap = false
                    introDialogButtonEnabled.value = true
                    frameHandlerEnabled.value = true
                    // The shake predicate is enabled while scanning, so its checkState in
                    // processResult has live data when a SUCCESS result arrives.
                    shakePredicate.isEnabled = true

                }

                // Clearing both timers means a later return to scanning starts timing from
                // scratch.
                ErrorLicense -> {
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    noDocumentResultStarted = null
                    accumulationTimeoutStarted = null
                    shakePredicate.isEnabled = false
                }

                ErrorCheck -> {
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    noDocumentResultStarted = null
                    shakePredicate.isEnabled = false
                    accumulationTimeoutStarted = null
                }

                ErrorNoDocumentImage -> {
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    noDocumentResultStarted = null
                    shakePredicate.isEnabled = false
                    accumulationTimeoutStarted = null
                }

                is CheckScanningState.Capturing -> {
                    noDocumentResultStarted = null
                    accumulationTimeoutStarted = null
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    shakePredicate.isEnabled = true
                }

                Processing -> {
                    noDocumentResultStarted = null
                    accumulationTimeoutStarted = null
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    shakePredicate.isEnabled = false
                }

                is Success -> {
                    shakePredicate.isEnabled = false
                    noDocumentResultStarted = null
                    accumulationTimeoutStarted = null
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    // The beep runs in its own coroutine, so the overlay delay starts without
                    // waiting for the sound to finish.
                    viewModelScope.launch {
                        playBleepSound()
                    }
                    // Keep the success overlay visible before continuing or submitting.
                    val timeout = configuration.successOverlay.timeout
                    delay(timeout)

                    // Continuous mode loops back to Initial. Once onInitialStep has shown the
                    // intro, it moves straight to Scanning.
                    if (enableContinuousScanning) {
                        steps.value = CheckScanningState.Initial
                    } else {
                        // This emit goes out only in single-shot mode, and it is lost if nothing
                        // is collecting submitAction.
                        submitAction.emit(step.result)
                    }
                }
            }
        }.launchIn(viewModelScope)

        setupBeeper(
            beepConfig = configuration.sound,
            vibrationEnabled = configuration.vibration.enabled
        )

        // In high-resolution mode the live scanner keeps its current configuration with detection
        // and cropping forced, and configuration.scannerConfiguration is not applied.
        if (captureHighResolutionImage) {
            checkScanner.setConfiguration(
                checkScanner.copyCurrentConfiguration().copy(
                    documentDetectionMode = CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT
                )
            )
        } else {
            checkScanner.setConfiguration(configuration.scannerConfiguration)
        }
    }

    /**
     * The intro is shown at most once through this path: the first call with showAutomatically on
     * opens it, and later calls go to Scanning with nothing-detected statuses.
     */
    private fun onInitialStep() {
        if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
            showIntroDialog.value = true
            userGuidanceShown = true
        } else steps.value = CheckScanningState.Scanning(
            detectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
            cardStatus = CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND
        )
    }

    /**
     * Example with noCheckFoundTimeout 5000: a first empty result at t=1000 starts the timer; one
     * at t=6000 stays in Scanning; one at t=6001 (5001 > 5000) goes to ErrorCheck. It resets the
     * accumulation timer, so alternating kinds of result restart both runs.
     */
    internal suspend fun nothingFound(result: CheckScanningResult) {
        accumulationTimeoutStarted = null
        when (val timeStarted = noDocumentResultStarted) {
            null -> {
                noDocumentResultStarted = System.currentTimeMillis()
                steps.value = CheckScanningState.Scanning(
                    (result.documentDetectionResult?.status
                        ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED),
                    result.status
                )
            }

            else -> {
                if (System.currentTimeMillis() - timeStarted > noDocumentTimeout) {
                    noDocumentResultStarted = null
                    steps.value = ErrorCheck
                } else {
                    steps.value = CheckScanningState.Scanning(
                        (result.documentDetectionResult?.status
                            ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED),
                        result.status
                    )
                }
            }
        }
    }

    /**
     * This mirrors nothingFound but uses accumulationTimeout, for results whose status is neither
     * SUCCESS nor ERROR_NOTHING_FOUND, and it clears the nothing-found timer.
     */
    internal fun processIncompleteResult(result: CheckScanningResult) {
        noDocumentResultStarted = null
        when (val timeStarted = accumulationTimeoutStarted) {
            null -> {
                accumulationTimeoutStarted = System.currentTimeMillis()
                steps.value = CheckScanningState.Scanning(
                    (result.documentDetectionResult?.status
                        ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED),
                    result.status
                )
            }

            else -> {
                if (System.currentTimeMillis() - timeStarted > incompleteResultTimeout) {
                    accumulationTimeoutStarted = null
                    steps.value = ErrorCheck
                } else {
                    steps.value = CheckScanningState.Scanning(
                        (result.documentDetectionResult?.status
                            ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED),
                        result.status
                    )
                }
            }
        }
    }

    suspend fun processResult(result: CheckScanningResult) {
        // The check is against the screen configuration's mode, not the scanner's live
        // configuration. A read with no crop keeps the UI in Scanning and shows its statuses, but
        // only from Initial or Scanning.
        if (configuration.scannerConfiguration.documentDetectionMode == CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT && result.croppedImage == null) {
            if (steps.value.let { it !is CheckScanningState.Scanning && it !is Initial }) return
            steps.value = CheckScanningState.Scanning(
                (result.documentDetectionResult?.status
                    ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED),
                result.status
            )

        } else {

            // Outside Scanning, a SUCCESS result is ignored; this covers capture, processing,
            // success and the error dialogs.
            if (steps.value !is CheckScanningState.Scanning) return

            if (!captureHighResolutionImage) {
                submitResult(result)
                return
            } else if (!shakePredicate.checkState(Unit)) {
                return
            } else {
                toggleSnap()

                // Moving to Capturing turns the frame handler off through the steps collector, so
                // no second snap follows from the next frames.
                steps.value = CheckScanningState.Capturing(result)
            }
        }
    }

    /**
     * Called by the frame handler for each analysed frame; runBlocking bridges into the suspend
     * routing functions on that thread.
     */
    private val frameResultHandler = CheckScannerFrameHandler.ResultHandler { result, _ ->
        var handledResult: Result<CheckScanningResult> = result
        if (result is Result.Success) {
            try {
                val data = result.data
                runBlocking {
                    when (data.status) {
                        CheckMagneticInkStripScanningStatus.SUCCESS -> processResult(data)
                        CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND -> nothingFound(data)
                        else -> processIncompleteResult(data)
                    }
                }
            } catch (failure: Result.Failure) {
            } catch (e: Throwable) {
                // Any other exception from the routing becomes UnknownError, which the block below
                // turns into a close.
                handledResult = Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        val failure = handledResult
        // Failure results, other than cancellation, disable live scanning before closing, so no
        // more frames are processed after closeAction.
        if (failure is Result.Failure && failure !is Result.OperationCanceledError) {
            try {
                frameHandler?.isEnabled = false
                runBlocking {
                    closeAction.emit(failure)
                }
            } catch (e: Throwable) {
            }
        }
        false
    }

    /**
     * OK clears the accumulation timer and restarts from Initial; Cancel closes with
     * OperationCanceledError.
     */
    internal suspend fun noCheckDetectedAlert(): GalleroDialogHandler =
        GalleroDialogHandler(
            config = configuration.noCheckDetectedAlertDialog,
            okButtonClick = {
                accumulationTimeoutStarted = null
                steps.value = CheckScanningState.Initial
            },
            cancelButtonClick = {
                viewModelScope.launch {
                    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
                }
            }
        )

    internal suspend fun imageNotGoodAlertDialog(): GalleroDialogHandler =
        GalleroDialogHandler(
            config = configuration.imageNotGoodAlertDialog,
            okButtonClick = {
                accumulationTimeoutStarted = null
                steps.value = CheckScanningState.Initial
            },
            cancelButtonClick = {
                viewModelScope.launch {
                    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
                }
            }
        )

    /**
     * Pictures taken outside Capturing are ignored. Switching to Processing at once makes a second
     * callback return early.
     */
    override fun onPictureTaken(image: ImageRef, data: CaptureInfo) {

        if (steps.value !is CheckScanningState.Capturing) return

        steps.value = Processing

        savingJob?.cancel()

        savingJob = viewModelScope.launch(backgroundDispatcher) {

            // The still image is always scanned with detection and cropping. The live
            // scanner settings are applied again right after the run.
            val liveConfiguration = checkScanner.copyCurrentConfiguration()
            checkScanner.setConfiguration(
                checkScanner.copyCurrentConfiguration().copy(
                    documentDetectionMode = CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT
                )
            )

            val result = checkScanner.run(image)

            checkScanner.setConfiguration(liveConfiguration)

            // Any non-Success result is mapped to ErrorLicense, not only InvalidLicenseError.
            when (result) {

                is Result.InvalidLicenseError -> {
                    steps.value = ErrorLicense
                }

                is Result.Success -> {
                    val imageResult = result.getOrThrow()

                    // For example, status SUCCESS with no check gives ErrorCheck; SUCCESS with a
                    // check but no crop gives ErrorNoDocumentImage; SUCCESS with both gives
                    // Success.
                    if (imageResult.status == CheckMagneticInkStripScanningStatus.SUCCESS && imageResult.check == null) {
                        steps.value = ErrorCheck
                    } else {
                        when {
                            imageResult.croppedImage == null -> {
                                steps.value = ErrorNoDocumentImage
                            }

                            imageResult.status == CheckMagneticInkStripScanningStatus.SUCCESS -> {
                                submitResult(imageResult)
                            }

                            else -> {
                                steps.value = ErrorNoDocumentImage
                            }
                        }
                    }

                }

                else -> {
                    steps.value = ErrorLicense
                }
            }
        }
    }

    private fun submitResult(
        result: CheckScanningResult
    ) {
        steps.value = Success(result)
    }

    /**
     * The sound resource is chosen by sound type, then the beep and the vibration are switched on
     * or off separately.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP ->
                beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)

            SoundType.CLASSIC_BEEP ->
                beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    internal suspend fun playBleepSound() {
        // A beep that is still playing blocks a new one; the job clears itself when playback ends.
        if (beepJob?.isActive == true) return

        beepJob = viewModelScope.launch(backgroundDispatcher) {
            beeper.playBleepSound()
            beepJob = null
        }
    }

    fun onIntroClicked() {
        showIntroDialog.value = true
    }

    /**
     * Hiding the dialog lets the combine in initViewModel turn the frame handler back on if the
     * step allows it.
     */
    fun onIntroDialogDismiss() {
        showIntroDialog.value = false
    }

    override fun onCleared() {
        // beeper is released here even if initViewModel never ran, so setUp was not called in that
        // case.
        beeper.release()
        super.onCleared()
    }

    /**
     * Handlers are removed before they are added, so repeated calls with the same camera leave a
     * single registration of each. The live scanner handler is attached only when the scanner was
     * created.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        camera.removeFrameHandler(bitmapFrameHandler)
        camera.addFrameHandler(bitmapFrameHandler)
        frameHandler?.let {
            camera.removeFrameHandler(it)
            camera.addFrameHandler(it)
            it.removeResultHandler(frameResultHandler)
            it.addResultHandler(frameResultHandler)
        }
    }

    /**
     * Back closes the intro dialog first, then leaves an alert dialog by restarting at Initial,
     * and otherwise closes the screen as cancelled.
     */
    fun onBackPressed() {
        if (showIntroDialog.value) {
            showIntroDialog.value = false
        } else if (alertDialog.value != null) {
            steps.value = CheckScanningState.Initial
        } else {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    }

    sealed interface CheckScanningState {

        data object Initial : CheckScanningState {
            override fun toString(): String {
                return "Initial"
            }
        }

        /**
         * Carries the detection and MICR statuses of the latest live result for the UI.
         */
        data class Scanning(val detectionStatus: DocumentDetectionStatus, val cardStatus: CheckMagneticInkStripScanningStatus) :
            CheckScanningState

        data object ErrorLicense : CheckScanningState {
            override fun toString(): String {
                return "ErrorLicense"
            }
        }
        data object ErrorCheck : CheckScanningState {
            override fun toString(): String {
                return "ErrorCheck"
            }
        }

        data object ErrorNoDocumentImage : CheckScanningState {
            override fun toString(): String {
                return "ErrorNoDocumentImage"
            }
        }

        /**
         * Holds the live result that triggered the snap; onPictureTaken scans the still image
         * again instead of using it.
         */
        data class Capturing(val result: CheckScanningResult) : CheckScanningState

        data object Processing : CheckScanningState {
            override fun toString(): String {
                return "Processing"
            }
        }

        /**
         * A plain class compares by identity, so StateFlow emits each new Success even when its
         * result equals an earlier one.
         */
        class Success(
            val result: CheckScanningResult
        ) : CheckScanningState
    }
}
