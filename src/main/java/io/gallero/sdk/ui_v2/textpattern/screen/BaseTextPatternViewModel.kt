/*
 * A base view model for a text-pattern scanning camera screen: it attaches a scanner frame handler
 * and a bitmap frame handler to the camera, and turns scanner results into a small state machine
 * held in steps. frameResultHandler moves steps to Presentation when a result validates, or to
 * Error on a failure. The steps collector in initViewModel then switches frame processing and the
 * still bitmap, plays the beep, waits for the success overlay timeout or the confirmation dialog,
 * and emits submitAction. uiSteps resets the flow to Initial whenever the preview turns off and
 * decides whether the intro dialog opens. registerFrameHandlers must be given the camera view; if
 * scanner creation failed, frameHandler stays uninitialized and only closeAction fires.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.graphics.Bitmap

import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.textpattern.TextPatternScannerFrameHandler
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

abstract class BaseTextPatternViewModel(
    val configuration: TextPatternScannerScreenConfiguration,
    textPatternScannerWrapper: Result<TextPatternScanner>,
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
     * Holds the running beep coroutine so playBleepSound can skip overlapping beeps; the coroutine
     * clears it when the sound finishes.
     */
    var beepJob: Job? = null

    /**
     * Indicates if the component should continuously scan coming frames without user involved in
     * screen transition
     */
    private var enableContinuousScanning = false

    /**
     * Assigned only in initViewModel, that is, only when the scanner wrapper was a success, which
     * is why registerFrameHandlers checks isInitialized first.
     */
    lateinit var frameHandler: TextPatternScannerFrameHandler

    /**
     * Replay of one lets a failure emitted from init, before any UI collector exists, still reach
     * a collector that subscribes later.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)

    /**
     * Has no buffer, so emit suspends the steps collector until a subscriber receives the result.
     */
    val submitAction = MutableSharedFlow<TextPatternScannerResult>()

    /**
     * An unbounded extra buffer means emit never suspends, so the frame callback's coroutines
     * cannot pile up waiting for slow collectors.
     */
    val scanningResults = MutableSharedFlow<TextPatternScannerResult>(extraBufferCapacity = Int.MAX_VALUE)

    val frameFlow = MutableSharedFlow<FrameHandler.Frame>(extraBufferCapacity = Int.MAX_VALUE)

    val showIntroDialog = MutableStateFlow(false)

    val introDialogButtonEnabled = MutableStateFlow(false)

    /**
     * Transitions: Initial to Scanning (via uiSteps), Scanning to Presentation on a validated
     * result, Presentation to Success after the overlay timeout or dialog OK, and any failure to
     * Error.
     */
    sealed interface TextPatternState {
        data object Initial : TextPatternState

        data class Presentation(val result: TextPatternScannerResult) : TextPatternState

        data object Scanning : TextPatternState
        data object Error : TextPatternState

        data class Success(val result: TextPatternScannerResult) : TextPatternState
    }


    protected val steps = MutableStateFlow<TextPatternState>(TextPatternState.Initial)

    /**
     * The transform writes back into steps, which makes combine run again; a write to Scanning
     * therefore shows up on the next emission.
     */
    val uiSteps = combine(
        steps,
        previewEnabled
    ) { step, previewEnabled ->
        when {
            // With the preview off, steps is forced back to Initial so that re-enabling the
            // preview starts the flow over.
            !previewEnabled -> {
                TextPatternState.Initial.also {
                    steps.value = it
                }
            }

            step == TextPatternState.Initial -> {
                // On the first Initial with automatic intro configured, the dialog opens and steps
                // stays Initial; the flag keeps later Initial steps from reopening it and sends
                // them straight to Scanning instead.
                if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                    showIntroDialog.value = true
                    userGuidanceShown = true
                } else {
                    steps.value = TextPatternState.Scanning
                }
                step
            }

            else -> step
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        TextPatternState.Initial
    )

    /**
     * Non-null only while in Presentation with the confirmation alert enabled; onBackPressed uses
     * non-null to mean the dialog is visible.
     */
    val confirmationDialog: StateFlow<GalleroDialogHandler?> =
        uiSteps.map { step ->
            (step as? TextPatternState.Presentation)?.let {
                if (!configuration.confirmationAlertDialogEnabled) return@map null
                // The configured alert is shown as it is: OK confirms the result, cancel restarts
                // at Initial.
                GalleroDialogHandler(
                    config = configuration.confirmationAlertDialog,
                    okButtonClick = {
                        steps.value = TextPatternState.Success(it.result)
                    },
                    cancelButtonClick = {
                        steps.value = TextPatternState.Initial
                    },
                )
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            null
        )

    val bitmap = MutableStateFlow<Bitmap?>(null)
    /**
     * Writes camera frames into bitmap; the steps collector toggles showBitmap so the frozen frame
     * is shown during Presentation and Success.
     */
    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)

    /**
     * Only the requested on/off state; the frame handler is actually enabled only when this is
     * true and the intro dialog is hidden.
     */
    private val frameHandlerEnabled = MutableStateFlow(false)

    /**
     * Called for each processed frame; it always returns true.
     */
    private val frameResultHandler = TextPatternScannerFrameHandler.ResultHandler { result, frame ->
        var currentResult: Result<*> = result

        if (result is Result.Success) {
            try {
                val frameResult = result.data

                // The emits run in a coroutine because this callback cannot suspend; the frame is
                // emitted before its result.
                viewModelScope.launch {
                    frameFlow.emit(frame)
                    scanningResults.emit(frameResult)
                }

                // Only a validated result advances the flow; unvalidated ones are still published
                // on scanningResults.
                if (frameResult.validationSuccessful) {
                    steps.value = TextPatternState.Presentation(frameResult)
                }
            } catch (e: Result.Failure) {
            } catch (e: Throwable) {
                // An unexpected exception is turned into UnknownError so it takes the failure
                // branch below.
                currentResult = Result.UnknownError(e.message ?: "Unknown error")
            }
        }

        // User cancellation is excluded, so only real failures stop scanning and close the screen
        // with the failure.
        if (currentResult is Result.Failure && currentResult !is Result.OperationCanceledError) {
            try {
                val results = currentResult
                frameHandler.isEnabled = false
                steps.value = TextPatternState.Error
                // runBlocking lets this non-suspending callback call emit and blocks the calling
                // thread until emit returns.
                runBlocking {
                    closeAction.emit(results)
                }
            } catch (e: Result.Failure) {
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        true
    }

    private fun initViewModel(scanner: TextPatternScanner) {

        // Created before the collectors below, because they set frameHandler.isEnabled.
        frameHandler = TextPatternScannerFrameHandler(scanner)

        beeper.setUp()

        frameHandlerEnabled.combine(
            showIntroDialog
        ) { frameHandlerEnabled, showIntroDialog ->
            frameHandler.isEnabled = frameHandlerEnabled && !showIntroDialog
        }.launchIn(viewModelScope)

        // Collects step by step, so the delay in Presentation holds the collector, and later step
        // changes are handled only after it ends.
        steps.onEach { step ->
            when (step) {
                is TextPatternState.Initial -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                is TextPatternState.Error -> {
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                }

                is TextPatternState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                is TextPatternState.Presentation -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false

                    // The beep runs in its own coroutine so it doesn't hold up the transition.
                    viewModelScope.launch {
                        playBleepSound()
                    }

                    // Skip here for the manual continuation to support the confirmationDialog workflow.
                    if (configuration.confirmationAlertDialogEnabled) return@onEach

                    delay(configuration.successOverlay.timeout)

                    steps.value = TextPatternState.Success(step.result)
                }

                is TextPatternState.Success -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false

                    // Suspends here until a subscriber collects the result, because submitAction
                    // has no buffer.
                    submitAction.emit(step.result)

                    if (enableContinuousScanning) {
                        steps.value = TextPatternState.Initial
                    }
                }
            }
        }.launchIn(viewModelScope)

        // The scanner gets the screen's scanner configuration once, at creation.
        with(scanner) {
            setConfiguration(configuration.scannerConfiguration)
        }
        setupBeeper(configuration.sound, configuration.vibration.enabled)
    }

    /**
     * Chooses the sound resource by type, then applies the beep and vibration switches separately.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
        }

        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    protected fun playBleepSound() {
        // A beep already in progress swallows new requests instead of queuing them.
        if (beepJob?.isActive == true) return // If the job is already running, don't launch a new one

        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            beepJob = null // Mark the job as completed
        }
    }

    fun onIntroClicked() {
        showIntroDialog.value = true
    }

    fun onIntroDialogDismiss() {
        showIntroDialog.value = false
    }

    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    /**
     * Removing before adding keeps repeated calls, such as for a recreated camera view, from
     * registering each handler twice. The scanner handler and its result handler are attached only
     * when a scanner exists.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        camera.removeFrameHandler(bitmapFrameHandler)
        camera.addFrameHandler(bitmapFrameHandler)

        if (::frameHandler.isInitialized) {
            camera.removeFrameHandler(frameHandler)
            camera.addFrameHandler(frameHandler)

            frameHandler.removeResultHandler(frameResultHandler)
            frameHandler.addResultHandler(frameResultHandler)
        }
    }

    /**
     * Priority order: close the intro dialog first, then dismiss the confirmation dialog by
     * restarting at Initial, and otherwise close with OperationCanceledError, which
     * frameResultHandler treats as a non-failure.
     */
    fun onBackPressed() {
        when {
            showIntroDialog.value -> {
                showIntroDialog.value = false
            }

            confirmationDialog.value != null -> {
                steps.value = TextPatternState.Initial
            }

            else -> {
                viewModelScope.launch {
                    closeAction.emit(
                        Result.OperationCanceledError("Canceled by user")
                    )
                }
            }
        }
    }

    val aspectRatio: AspectRatio = configuration.viewFinder.aspectRatio

    /**
     * Runs after all property initializers above, so every flow exists before initViewModel starts
     * collecting.
     */
    init {
        // A failed scanner creation closes the screen with that failure.
        if (textPatternScannerWrapper is Result.Failure) {
            viewModelScope.launch {
                closeAction.emit(textPatternScannerWrapper)
            }
        } else {
            // getOrThrow is reached only for a non-failure result.
            initViewModel(textPatternScannerWrapper.getOrThrow())
        }
    }
}
