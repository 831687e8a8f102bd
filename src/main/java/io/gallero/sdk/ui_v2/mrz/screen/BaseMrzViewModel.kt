/*
 * Runs the MRZ scanning screen as a state machine. `steps` moves from Initial to Scanning, then to
 * Presentation when a frame yields a successful result, and then to Success once the success
 * overlay timeout has passed. A collector on `steps` switches the scanner frame handler, the
 * overlay bitmap and the intro button on and off, and emits the result on `submitAction`. Scanner
 * failures and user cancellation reach the UI through `closeAction`. The camera view must be
 * passed to `registerFrameHandlers` before frames reach the bitmap handler or the scanner.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.mrz.MrzScannerFrameHandler
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.NoLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.ThreeLineMrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.TwoLineMrzFinderLayoutPreset
import io.gallero.sdk.util.snap.SoundController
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
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlin.coroutines.CoroutineContext

/**
 * Every camera setting passed to the base view model comes from `cameraConfiguration`, which
 * defaults to the screen configuration's own camera settings; the flash on snap is always off.
 */
abstract class BaseMrzViewModel(
    val configuration: MrzScannerScreenConfiguration,
    nativeConfiguration: MrzNativeConfiguration,
    mrzScannerWrapper: Result<MrzScanner>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    internal val dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController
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
     * Holds the running bleep coroutine so that `playBleepSound` ignores requests while a sound is
     * still playing; the coroutine resets it to null when it ends.
     */
    var beepJob: Job? = null
    private var enableContinuousScanning: Boolean = false

    /**
     * Assigned only in `initViewModel`, so it stays unset when the scanner wrapper is a failure;
     * `registerFrameHandlers` checks `isInitialized` before using it.
     */
    lateinit var frameHandler: MrzScannerFrameHandler

    // Close event, emitted on cancel or error
    val closeAction: MutableSharedFlow<Result.Failure> = MutableSharedFlow(replay = 1)

    // Success event handler
    val submitAction: MutableSharedFlow<MrzScannerResult> =
        MutableSharedFlow()

    // Intro Screen
    val showIntroDialog = MutableStateFlow(false)
    /**
     * True only in the Initial and Scanning states, so the intro button is disabled while a result
     * is shown.
     */
    val introDialogButtonEnabled = MutableStateFlow(false)

    /**
     * Internal state that the view model writes; the UI reads the derived `uiSteps`.
     */
    private val steps: MutableStateFlow<MrzState> = MutableStateFlow(MrzState.Initial)
    /**
     * Started eagerly, so the side effects inside `combine` also run when nothing in the UI
     * collects yet.
     */
    val uiSteps: StateFlow<MrzState> = steps
        .combine(previewEnabled) { state, previewEnabled ->
            if (!previewEnabled) {
                // Turning the preview off resets the flow, so turning it back on goes through the
                // intro check and the move to Scanning again.
                steps.value = MrzState.Initial
                return@combine MrzState.Initial
            }
            if (state == MrzState.Initial) {
                // The intro opens automatically at most once, guarded by `userGuidanceShown`; the
                // state stays Initial until `onIntroDialogDismiss` sets Scanning.
                if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                    showIntroDialog.value = true
                    userGuidanceShown = true
                    return@combine state
                }
                // Writing Scanning here runs `combine` again with the new state, which then passes
                // through unchanged.
                steps.value = MrzState.Scanning
            }
            state
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = MrzState.Initial
        )

    //region Animated Overlay Bitmap stack variables
    /**
     * Observable variable that always triggers on new bitmap.
     */
    val bitmap = MutableStateFlow<Bitmap?>(null)
    /**
     * Publishes overlay frames into `bitmap`; the state collector toggles `showBitmap` to show or
     * hide them.
     */
    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)
    //endregion

    private val frameHandlerEnabled = MutableStateFlow(false)

    private val frameResultHandler = MrzScannerFrameHandler.ResultHandler { frameResult, _ ->
        var result: Result<MrzScannerResult> = frameResult
        if (frameResult is Result.Success) {
            try {
                val scannerResult = frameResult.data
                // The state check ignores successful frames that arrive while a result is already
                // being presented, so the presentation is not restarted.
                if (scannerResult.success && steps.value == MrzState.Scanning) {
                    steps.value = MrzState.Presentation(scannerResult)
                }
            } catch (failure: Result.Failure) {
            } catch (e: Throwable) {
                result = Result.UnknownError(e.message ?: "Unknown error")
            }
        }

        val failure = result
        // A canceled operation does not close the screen; for any other failure the frame handler
        // is disabled first so that no more frames are analysed after the close event.
        if (failure is Result.Failure && failure !is Result.OperationCanceledError) {
            try {
                frameHandler.isEnabled = false
                // The result callback cannot suspend, so `runBlocking` holds the calling thread
                // until the emit completes.
                runBlocking {
                    closeAction.emit(failure)
                }
            } catch (error: Result.Failure) {
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        false
    }

    /**
     * The finder aspect ratio from the configuration, or derived from the MRZ example overlay if none is set.
     */
    val aspectRatio = if (configuration.viewFinder.aspectRatio.height > 0.0 && configuration.viewFinder.aspectRatio.width > 0.0) {
        configuration.viewFinder.aspectRatio
    } else {
        // A side that is zero or negative, such as width 0.0, falls through to the overlay preset:
        // both line presets give adjustedFinderAspectRatio:1, and NoLayoutPreset gives 4:3.
        when (val mrzExampleOverlay = configuration.mrzExampleOverlay) {
            is ThreeLineMrzFinderLayoutPreset -> AspectRatio(
                mrzExampleOverlay.adjustedFinderAspectRatio,
                1.0
            )
            is TwoLineMrzFinderLayoutPreset -> AspectRatio(
                mrzExampleOverlay.adjustedFinderAspectRatio,
                1.0
            )
            is NoLayoutPreset -> AspectRatio(4.0, 3.0)
        }
    }

    init {
        // A failed scanner is reported on `closeAction`, and `replay = 1` keeps it for a UI that
        // subscribes later; `getOrThrow` is only reached on success.
        if (mrzScannerWrapper is Result.Failure) {
            viewModelScope.launch {
                closeAction.emit(mrzScannerWrapper)
            }
        } else {
            initViewModel(mrzScanner = mrzScannerWrapper.getOrThrow())
        }
    }

    /**
     * The frame handler is created before the flows below, because they write
     * `frameHandler.isEnabled`.
     */
    private fun initViewModel(mrzScanner: MrzScanner) {
        frameHandler = MrzScannerFrameHandler(mrzScanner = mrzScanner)
        beeper.setUp()

        // The scanner analyses frames only when the current state allows it and the intro dialog
        // is hidden.
        frameHandlerEnabled.combine(showIntroDialog) { frameHandlerEnabled, showIntroDialog ->
            frameHandler.isEnabled = frameHandlerEnabled && !showIntroDialog
        }.launchIn(viewModelScope)

        // Each state change is handled in order in one collector, so the `delay` in Presentation
        // holds this collector for the timeout before Success is set.
        steps.onEach { currentState ->
            when (currentState) {
                MrzState.Initial -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }
                MrzState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }
                MrzState.Error -> {
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                }
                is MrzState.Success -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false

                    // `submitAction` has no replay or buffer, so this suspends until the
                    // collectors receive the result, and the result is lost if none is subscribed.
                    submitAction.emit(currentState.result)

                    if (enableContinuousScanning) {
                        steps.value = MrzState.Initial
                    }
                }
                is MrzState.Presentation -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false

                    // The beep runs in its own coroutine, so the overlay timeout starts without
                    // waiting for the sound to finish.
                    viewModelScope.launch {
                        playBleepSound()
                    }

                    delay(configuration.successOverlay.timeout)

                    steps.value = MrzState.Success(currentState.result)
                }
            }
        }.launchIn(viewModelScope)

        //configure scanner
        mrzScanner.setConfiguration(configuration = configuration.scannerConfiguration)

        setupBeeper(
            beepConfig = configuration.sound,
            vibrationEnabled = configuration.vibration.enabled
        )
    }


    //region View Events
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        // Maps the configured sound type to a raw sound resource.
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    protected fun playBleepSound() {
        if (beepJob?.isActive == true) return
        // Plays on the injected `dispatcher` rather than on the scope's default context.
        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            beepJob = null
        }
    }

    fun onIntroClicked() {
        showIntroDialog.value = true
    }

    /**
     * Dismissing the intro starts scanning, including when the state was still Initial.
     */
    fun onIntroDialogDismiss() {
        showIntroDialog.value = false
        steps.value = MrzState.Scanning
    }
    //endregion

    override fun onCleared() {
        // Frees the sound controller before the base class clears the camera state.
        beeper.release()

        super.onCleared()
    }

    /**
     * Removing each handler before adding it keeps a single registration when this method is
     * called more than once.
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

    fun onBackPressed() {
        // Back first closes an open intro dialog; only a second press cancels the screen.
        if (showIntroDialog.value) {
            showIntroDialog.value = false
            return
        }
        viewModelScope.launch {
            closeAction.emit(Result.OperationCanceledError("Canceled by user"))
        }
    }

    /**
     * Presentation shows the result overlay for the configured timeout, and Success then hands the
     * same result to `submitAction`.
     */
    sealed interface MrzState {
        data object Initial : MrzState
        data object Scanning : MrzState
        data object Error : MrzState
        data class Success(val result: MrzScannerResult) : MrzState
        data class Presentation(val result: MrzScannerResult) : MrzState
    }
}
