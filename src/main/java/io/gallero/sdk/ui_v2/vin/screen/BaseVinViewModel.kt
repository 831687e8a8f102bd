package io.gallero.sdk.ui_v2.vin.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.common.onFailure
import io.gallero.common.onSuccess
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import io.gallero.sdk.util.snap.SoundController
import io.gallero.sdk.vin.VinBarcodeExtractionStatus
import io.gallero.sdk.vin.VinScanner
import io.gallero.sdk.vin.VinScannerFrameHandler
import io.gallero.sdk.vin.VinScannerResult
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

abstract class BaseVinViewModel(
    val configuration: VinScannerScreenConfiguration,
    scannerWrapper: Result<VinScanner>,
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
    cameraLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution
) {

  sealed interface VinState {
    data object Initial : VinState
    data object Scanning : VinState
    data class Presentation(val result: VinScannerResult) : VinState
    data class Success(val result: VinScannerUiResult) : VinState
    data object Error : VinState
  }

  var beepJob: Job? = null
  private var enableContinuousScanning = false

  lateinit var frameHandler: VinScannerFrameHandler

  /**
   * replay = 1 lets a collector that subscribes late, such as after a scanner creation failure in
   * init, still receive the close reason.
   */
  val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
  val submitAction = MutableSharedFlow<VinScannerUiResult>()

  val scanningResults = MutableSharedFlow<VinScannerResult>(extraBufferCapacity = Int.MAX_VALUE)
  val frameFlow = MutableSharedFlow<FrameHandler.Frame>(extraBufferCapacity = Int.MAX_VALUE)

  val showIntroDialog = MutableStateFlow(false)
  val introDialogButtonEnabled = MutableStateFlow(false)

  private val steps = MutableStateFlow<VinState>(VinState.Initial)
  /**
   * Forces Initial whenever the preview is not ready. Once ready, Initial either opens the intro
   * dialog (only once, and only if configured to show automatically) or moves straight to
   * Scanning. Writing steps here re-runs this combine with the new state.
   */
  val uiSteps: StateFlow<VinState> = steps.combine(previewEnabled) { state, previewReady ->
    if (previewReady) {
      if (state == VinState.Initial) {
        if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
          showIntroDialog.value = true
          userGuidanceShown = true
        } else {
          steps.value = VinState.Scanning
        }
      }
      state
    } else {
      steps.value = VinState.Initial
      VinState.Initial
    }
  }.stateIn(viewModelScope, SharingStarted.Eagerly, VinState.Initial)

  /**
   * Non-null only while a result is being presented and the confirmation alert is enabled.
   */
  val confirmationDialog: StateFlow<GalleroDialogHandler?> = uiSteps
        .map {
          if (it is VinState.Presentation && configuration.confirmationAlertDialogEnabled) {
            VinScannerDialogHandler(
                state = it,
                model = this@BaseVinViewModel,
                localization = configuration.localization,
            )
          } else {
            null
          }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

  val bitmap = MutableStateFlow<Bitmap?>(null)
  private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)
  private val frameHandlerEnabled = MutableStateFlow(false)

  /**
   * Runs for every analysed frame. It only switches to Presentation once the text passed
   * validation or the barcode extraction succeeded; other results are still emitted for live
   * display.
   */
  private val frameResultHandler = VinScannerFrameHandler.ResultHandler { result, frame ->
    result
          .onSuccess { r ->
            viewModelScope.launch {
              frameFlow.emit(frame)
              scanningResults.emit(r)
            }
            if (r.textResult.validationSuccessful || r.barcodeResult.status == VinBarcodeExtractionStatus.SUCCESS) {
              steps.value = VinState.Presentation(r)
            }
          }
          .onFailure { error ->
            if (error !is Result.OperationCanceledError) {
              // Turned off right here, not through the steps collector, so no further frames are
              // analysed while the Error state propagates.
              frameHandler.isEnabled = false
              steps.value = VinState.Error
              // Blocks until the failure is emitted, so it is queued before this handler returns.
              // A cancellation error is not treated as a failure.
              runBlocking { closeAction.emit(error) }
            }
          }
    true
  }

  val aspectRatio: AspectRatio = configuration.viewFinder.aspectRatio

  init {
    // On failure frameHandler stays uninitialized, and registerFrameHandlers checks for that.
    scannerWrapper.onFailure {
      viewModelScope.launch { closeAction.emit(it) }
    }.onSuccess {
      initViewModel(it)
    }
  }

  private fun initViewModel(scanner: VinScanner) {
    frameHandler = VinScannerFrameHandler(scanner)
    beeper.setUp()

    // Scanning is paused while the intro dialog is visible, whatever the current step allows.
    combine(frameHandlerEnabled, showIntroDialog) { a, b ->
      frameHandler.isEnabled = a && !b
    }.launchIn(viewModelScope)

    steps
          .onEach {
            when (it) {
              VinState.Initial -> {
                introDialogButtonEnabled.value = true
                bitmapFrameHandler.showBitmap = false
                frameHandlerEnabled.value = true
              }

              VinState.Scanning -> {
                introDialogButtonEnabled.value = true
                bitmapFrameHandler.showBitmap = false
                frameHandlerEnabled.value = true
              }

              is VinState.Error -> {
                introDialogButtonEnabled.value = false
                frameHandlerEnabled.value = false
              }

              is VinState.Presentation -> {
                introDialogButtonEnabled.value = false
                bitmapFrameHandler.showBitmap = true
                frameHandlerEnabled.value = false
                viewModelScope.launch { playBleepSound() }
                if (!configuration.confirmationAlertDialogEnabled) {
                  // The delay suspends this collector, so step changes made meanwhile are handled
                  // only after the success overlay timeout. StateFlow keeps just the latest of
                  // them.
                  delay(configuration.successOverlay.timeout)
                  steps.value = VinState.Success(VinScannerUiResult(it.result.textResult, it.result.barcodeResult))
                }
              }

              is VinState.Success -> {
                introDialogButtonEnabled.value = false
                bitmapFrameHandler.showBitmap = true
                frameHandlerEnabled.value = false
                submitAction.emit(it.result)
                if (enableContinuousScanning) {
                  steps.value = VinState.Initial
                }
              }
            }
          }
          .launchIn(viewModelScope)

    scanner.setConfiguration(configuration.scannerConfiguration)
    setupBeeper(configuration.sound, configuration.vibration.enabled)
  }

  protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
    when (beepConfig.soundType) {
      SoundType.MODERN_BEEP -> beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
      SoundType.CLASSIC_BEEP -> beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
    }
    beeper.setBleepEnabled(beepConfig.successBeepEnabled)
    beeper.setVibrationEnabled(vibrationEnabled)
  }

  /**
   * Skips the request while a previous bleep is still playing, so rapid results do not stack
   * sounds.
   */
  protected suspend fun playBleepSound() {
    if (beepJob?.isActive == true) {
      return
    }
    beepJob = viewModelScope.launch(dispatcher) {
      beeper.playBleepSound()
      beepJob = null
    }
  }

  fun onIntroClicked() {
    showIntroDialog.value = true
  }

  fun onIntroDialogDismiss() {
    showIntroDialog.value = false
  }

  /**
   * Releases what beeper.setUp() acquired in initViewModel.
   */
  override fun onCleared() {
    beeper.release()
    super.onCleared()
  }

  /**
   * Removing before adding keeps repeated calls, such as after the camera view is recreated, from
   * registering the same handler twice.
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
   * Back closes the intro dialog first. With a confirmation dialog open, it discards the result
   * and restarts scanning. Otherwise it closes the screen with a cancellation.
   */
  fun onBackPressed() {
    if (showIntroDialog.value) {
      showIntroDialog.value = false
    } else if (confirmationDialog.value != null) {
      steps.value = VinState.Initial
    } else {
      viewModelScope.launch { closeAction.emit(Result.OperationCanceledError("Canceled by user")) }
    }
  }

}
