/*
 * Runs a credit card scanning screen on top of a camera view model: camera frames go to a card
 * scanner, each scan result becomes a state in a small state machine, and derived flows tell the
 * UI what to draw. Results arrive through frameResultHandler, which moves the private steps flow
 * between Scanning and Success. A collector started in initViewModel reacts to each step: it turns
 * frame processing on or off, plays the success sound, waits out the overlay timeout, then either
 * restarts or emits submitAction. The frame handlers must be attached to a camera through
 * registerFrameHandlers, and a scanner that failed to load is reported on closeAction instead of
 * initialising anything.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.base.R as RBase
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.creditcard.CreditCardScannerFrameHandler
import io.gallero.sdk.creditcard.CreditCardScanningResult
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.creditcard.entity.CreditCard
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.R as RBeep
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

abstract class BaseCreditCardViewModel(
    val configuration: CreditCardScannerScreenConfiguration,
    nativeConfiguration: CreditCardNativeConfiguration,
    creditCardScannerWrapper: Result<CreditCardScanner>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    dispatcher: CoroutineContext,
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
    cameraLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution
) {
    sealed interface CreditCardScanningState {
        data object Initial : CreditCardScanningState
        data class Scanning(
            val detectionStatus: DocumentDetectionStatus,
            val cardStatus: CreditCardScanningStatus,
        ) : CreditCardScanningState

        class Success(
            val result: CreditCardScanningResult,
            val showWarning: Boolean,
        ) : CreditCardScanningState

        data object Error : CreditCardScanningState
    }

    /**
     * With replay of one, a failure emitted from init before the screen starts collecting is still
     * delivered to the first collector.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    /**
     * Without replay or buffer, an emit with no collector is dropped, and with collectors it
     * suspends until they take the value.
     */
    val submitAction = MutableSharedFlow<CreditCardScanningResult>()
    val showIntroDialog = MutableStateFlow(false)
    val introDialogButtonEnabled = MutableStateFlow(false)

    val aspectRatio = configuration.viewFinder.aspectRatio

    lateinit var frameHandler: CreditCardScannerFrameHandler

    /**
     * Holds the time in milliseconds of the first result in an unbroken run of incomplete results,
     * and is null whenever that run is broken or ends in a submit.
     */
    private var incompleteResultStarted: Long? = null
    private val incompleteResultTimeout = configuration.scanIncompleteDataTimeout

    private val steps = MutableStateFlow<CreditCardScanningState>(CreditCardScanningState.Initial)
    /**
     * On an Initial step with the preview on, this goes straight to Scanning when guidance was
     * already shown or the intro is not automatic, and otherwise opens the intro once. Writing
     * steps here makes combine run again with the new step.
     */
    val uiSteps = steps.combine(previewEnabled) { step, isPreviewEnabled ->
        if (isPreviewEnabled) {
            if (step == CreditCardScanningState.Initial) {
                if (userGuidanceShown || !configuration.introScreen.showAutomatically) {
                    steps.value = CreditCardScanningState.Scanning(
                        detectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                        cardStatus = CreditCardScanningStatus.ERROR_NOTHING_FOUND,
                    )
                } else {
                    showIntroDialog.value = true
                    userGuidanceShown = true
                }
            }
            step
        } else {
            // Turning the preview off resets the machine, so the Initial branch above runs again
            // when the preview returns.
            steps.value = CreditCardScanningState.Initial
            CreditCardScanningState.Initial
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, CreditCardScanningState.Initial)

    /**
     * The example card overlay is shown only before scanning starts or while no card outline has
     * been found; the initial value of true shows it before the first step arrives.
     */
    val showCardLayout = uiSteps.map { step ->
        when (step) {
            is CreditCardScanningState.Scanning -> configuration.exampleOverlayVisible
                    && (step.detectionStatus == DocumentDetectionStatus.ERROR_NOTHING_DETECTED
                    || step.detectionStatus == DocumentDetectionStatus.NOT_ACQUIRED)
            is CreditCardScanningState.Initial -> configuration.exampleOverlayVisible

            else -> false
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    /**
     * The outline is shown only once a card has been detected, and only when scanning progress is
     * enabled.
     */
    val showScanningPolygon = uiSteps.map { step ->
        when (step) {
            is CreditCardScanningState.Scanning ->
                step.detectionStatus != DocumentDetectionStatus.ERROR_NOTHING_DETECTED
                        && step.detectionStatus != DocumentDetectionStatus.NOT_ACQUIRED
                        && configuration.scanningProgress.enabled

            else -> false
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val bitmap = MutableStateFlow<Bitmap?>(null)
    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)
    private val frameHandlerEnabled = MutableStateFlow(false)
    private val enableContinuousScanning: Boolean = nativeConfiguration.enableContinuousScanning

    /**
     * Always returns false. A failed result, or a throwable raised while handling a success, ends
     * up as a Result.Failure; throwables that are not Result.Failure become UnknownError. Any
     * failure except a user cancel stops frame processing and is emitted on closeAction, blocking
     * the calling thread until the emit completes.
     */
    private val frameResultHandler = CreditCardScannerFrameHandler.ResultHandler { resultWrapper, _ ->
        when (resultWrapper) {
            is Result.Success -> runCatching {
                val result = resultWrapper.getOrThrow()
                when (result.scanningStatus) {
                    CreditCardScanningStatus.ERROR_NOTHING_FOUND -> nothingFound(result)
                    // An incomplete result counts toward the timeout only if it carries a valid
                    // card number; otherwise it is handled like an empty frame, which also resets
                    // the timer.
                    CreditCardScanningStatus.INCOMPLETE ->
                        if (result.creditCard?.let { CreditCard(it).cardNumber.isValid } == true) {
                            processIncompleteResult(result)
                        } else {
                            nothingFound(result)
                        }
                    CreditCardScanningStatus.SUCCESS -> {
                        // A full success clears the incomplete timer, so a later incomplete run
                        // starts counting from zero.
                        incompleteResultStarted = null
                        submitResult(result)
                    }
                }
            }.getOrElse {
                when (it) {
                    is Result.Failure -> it
                    else -> Result.UnknownError(it.message ?: "Unknown error")
                }
            }
            else -> resultWrapper
        }.let {
            if (it is Result.Failure && it !is Result.OperationCanceledError) runCatching {
                frameHandler.isEnabled = false
                runBlocking {
                    closeAction.emit(it)
                }
            }.getOrElse {
                Result.UnknownError(it.message ?: "Unknown error")
            }
        }
        false
    }

    private fun nothingFound(result: CreditCardScanningResult) {
        incompleteResultStarted = null
        steps.value = CreditCardScanningState.Scanning(
            detectionStatus = result.detectionStatus,
            cardStatus = result.scanningStatus,
        )
    }

    // An incomplete result is submitted only once it has persisted longer than the configured timeout.
    private fun processIncompleteResult(result: CreditCardScanningResult) {
        incompleteResultStarted?.let {
            // Example with a timeout of 3000: the first incomplete result at 10000 starts the
            // timer, one at 12000 (gap 2000) only updates Scanning, and one at 13500 (gap 3500)
            // submits. A timeout of 0 submits on the second consecutive incomplete result.
            if (System.currentTimeMillis() - it > incompleteResultTimeout) {
                incompleteResultStarted = null
                submitResult(result)
            } else {
                steps.value = CreditCardScanningState.Scanning(
                    detectionStatus = result.detectionStatus,
                    cardStatus = result.scanningStatus,
                )
            }
        } ?: run {
            incompleteResultStarted = System.currentTimeMillis()
            steps.value = CreditCardScanningState.Scanning(
                detectionStatus = result.detectionStatus,
                cardStatus = result.scanningStatus,
            )
        }
    }

    private fun submitResult(result: CreditCardScanningResult) {
        // showWarning is true only for a submitted incomplete result, and it selects the
        // incomplete data overlay and its timeout below.
        steps.value = CreditCardScanningState.Success(
            result = result,
            showWarning = result.scanningStatus != CreditCardScanningStatus.SUCCESS,
        )
    }

    private fun initViewModel(scanner: CreditCardScanner) {
        // frameHandler must be assigned before the combine below reads it.
        frameHandler = CreditCardScannerFrameHandler(scanner)
        beeper.setUp()
        // Frames are processed only while the current step allows it and the intro dialog is
        // closed.
        combine(frameHandlerEnabled, showIntroDialog) { enabled, showIntro ->
            frameHandler.isEnabled = enabled && !showIntro
        }.launchIn(viewModelScope)
        steps.onEach { step ->
            when (step) {
                is CreditCardScanningState.Initial -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }
                is CreditCardScanningState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }
                is CreditCardScanningState.Success -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false
                    // The sound runs in its own coroutine, so the overlay delay starts at once
                    // instead of waiting for playback.
                    viewModelScope.launch {
                        playBleepSound()
                    }
                    // This delay suspends the collector, so later steps are seen only afterwards;
                    // steps keeps only its newest value, and frame processing is already off, so
                    // no new results arrive meanwhile.
                    delay(
                        when {
                            step.showWarning -> configuration.incompleteDataOverlay.timeout
                            else -> configuration.successOverlay.timeout
                        }
                    )
                    if (enableContinuousScanning) {
                        // Back to Initial, which uiSteps then moves to Scanning while the preview
                        // is on and no intro is due.
                        steps.value = CreditCardScanningState.Initial
                    } else {
                        submitAction.emit(step.result)
                    }
                }
                is CreditCardScanningState.Error -> {
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                }
            }
        }.launchIn(viewModelScope)
        setupBeeper(configuration.sound, configuration.vibration.enabled)
        scanner.setConfiguration(configuration.scannerConfiguration)
    }

    /**
     * Maps the configured sound type to a raw resource and applies the beep and vibration switches
     * to the shared controller.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(RBeep.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(RBase.raw.bleep)
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    /**
     * Holds the running sound job so that a new success does not start a second, overlapping
     * sound.
     */
    var beepJob: Job? = null

    internal val dispatcher: CoroutineContext

    protected fun playBleepSound() {
        if (beepJob?.isActive == true) return

        // The job clears itself when playback returns, which lets the next success play again.
        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            beepJob = null
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in the order they are written, so this
     * block must stay below the flows that initViewModel uses.
     */
    init {
        this.dispatcher = dispatcher
        // On failure nothing is set up and frameHandler stays uninitialised, which is why
        // registerFrameHandlers checks it.
        when (creditCardScannerWrapper) {
            is Result.Failure -> viewModelScope.launch {
                closeAction.emit(creditCardScannerWrapper)
            }
            else -> initViewModel(creditCardScannerWrapper.getOrThrow())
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
     * Removing each handler before adding it means repeated calls, for example with the same
     * camera, do not register it twice.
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
     * Back first closes an open intro dialog; only when none is open does it report a user cancel
     * on closeAction.
     */
    fun onBackPressed() {
        if (showIntroDialog.value) {
            showIntroDialog.value = false
        } else {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    }
}
