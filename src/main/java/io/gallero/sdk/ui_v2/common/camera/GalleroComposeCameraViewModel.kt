/*
 * Holds the observable state of a camera screen: zoom, flash, camera module, focus, preview and
 * screen flags, each exposed as a flow. UI events arrive through onAction and are emitted on a
 * shared flow. The init block collects that flow, turns flash, module, zoom and shutter clicks
 * into state changes, and hands every other action to processAction. Zoom is kept inside two
 * bounds: a range taken from the zoom steps, and a device range set through supportedZoomRange.
 * Pressing the zoom button cycles the zoom factor through the cleaned steps.
 */
package io.gallero.sdk.ui_v2.common.camera

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.components.CameraModuleClickAction
import io.gallero.sdk.ui_v2.common.components.FlashClickAction
import io.gallero.sdk.ui_v2.common.components.ZoomClickAction
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

open class GalleroComposeCameraViewModel(
    cameraModule: CameraModule = CameraModule.BACK,
    private val zoomSteps: List<Double> = DEFAULT_ZOOM_STEPS,
    private val defaultZoomFactor: Double = 1.0,
    flashEnabled: Boolean = false,
    minFocusDistanceLock: Boolean = false,
    touchToFocusEnabled: Boolean = false,
    pinchToZoomEnabled: Boolean = true,
    private val initialPlayFlashOnSnap: Boolean = true,
    orientationLockMode: OrientationLockMode = OrientationLockMode.NONE,
    cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    private val flashAvailable: Boolean,
    fpsLimit: Int,
    cameraLiveScannerResolution: CameraLiveScannerResolution,
    val captureQualityPrioritization: CapturePhotoQualityPrioritization = CapturePhotoQualityPrioritization.BALANCED,
) : ViewModel() {

    /**
     * Cleans the steps and pads a single step into a pair so that first() and last() give the same
     * bound. An empty list makes first() throw. It stores the list as passed and compares the zoom
     * with the cleaned bounds. If the zoom is out of range, it snaps to the passed list's first or
     * last value.
     */
    private fun setPreferableZoomSteps(value: List<Double>) {
        var zoomSteps = cleanupZoomSteps(value)

        if (zoomSteps.isNotEmpty() && zoomSteps.size == 1) {
            zoomSteps = zoomSteps + zoomSteps.first()
        }
        preferableZoomSteps = value
        if (zoomState.value.zoomFactor < zoomSteps.first()) {
            zoomState.value = ZoomCameraValue(zoomFactor = value.first().toFloat(), immediate = true)
        } else if (zoomState.value.zoomFactor > zoomSteps.last()) {
            zoomState.value = ZoomCameraValue(zoomFactor = value.last().toFloat(), immediate = true)
        }
    }

    /**
     * Whether the first frame user guidance has been shown
     */
    var userGuidanceShown: Boolean = false

    /**
     * Has no replay or buffer, so a shutter click emitted while nothing is collecting is dropped.
     */
    private val takePictureClickFlow: MutableSharedFlow<TakePictureClickAction> = MutableSharedFlow()
    val takePictureAction get() = takePictureClickFlow

    private val actionsFlow: MutableSharedFlow<UiAction> = MutableSharedFlow()

    protected val actions get() = actionsFlow

    protected suspend open fun processAction(action: UiAction) {
    }

    /**
     * Emission runs in its own coroutine because actionsFlow has no buffer and emit suspends until
     * the init collector takes the action.
     */
    fun onAction(action: UiAction) {
        viewModelScope.launch {
            actionsFlow.emit(action)
        }
    }

    val permissionEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    open fun onPictureTaken(image: ImageRef, data: CaptureInfo) {
    }

    /**
     * zoomSteps must not be empty, because min() and max() throw on an empty list. A
     * defaultZoomFactor of 1.0 with steps [2, 5] gives 2.0.
     */
    private val defaultZoomValue
        get() = defaultZoomFactor.coerceIn(
            zoomSteps.min(),
            zoomSteps.max()
        )
    val zoomState = MutableStateFlow(ZoomCameraValue(zoomFactor = defaultZoomValue.toFloat(), immediate = true))
    /**
     * Starts from the step bounds, clamped to 0.2..100. The default steps give 1..5.
     */
    val zoomRange = MutableStateFlow(
        ZoomRange(
            minZoomRatio = max(0.2f, zoomSteps.min().toFloat()),
            maxZoomRatio = min(100f, zoomSteps.max().toFloat())
        )
    )

    /**
     * The setter intersects the current range with the new one, then clamps the zoom into it. From
     * 1..5, a value of 2..3 gives 2..3. A value of 6..10 collapses the range to 6..6. The
     * initializer does not run the setter.
     */
    var supportedZoomRange: ZoomRange = zoomRange.value
        set(value) {
            field = value
            zoomRange.value = ZoomRange(
                minZoomRatio = max(
                    min(zoomRange.value.minZoomRatio, value.maxZoomRatio),
                    value.minZoomRatio
                ),
                maxZoomRatio = min(
                    max(zoomRange.value.maxZoomRatio, value.minZoomRatio),
                    value.maxZoomRatio
                )
            )
            if (zoomState.value.zoomFactor < zoomRange.value.minZoomRatio) {
                zoomState.value = ZoomCameraValue(zoomRange.value.minZoomRatio, immediate = true)
            }
            if (zoomState.value.zoomFactor > zoomRange.value.maxZoomRatio) {
                zoomState.value = ZoomCameraValue(zoomRange.value.maxZoomRatio, immediate = true)
            }
        }
    /**
     * Eagerly shared, so it follows zoomState from construction. It reads 1f only until the first
     * upstream value arrives.
     */
    val zoomFactorUi: StateFlow<Float> = zoomState
        .map { it.zoomFactor }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 1f)
    val flashEnabled = MutableStateFlow(flashEnabled)
    val analyzerFrameSize: MutableStateFlow<CameraLiveScannerResolution> = MutableStateFlow(cameraLiveScannerResolution)
    val snapAnimationEnabled = MutableStateFlow(initialPlayFlashOnSnap)

    // region camera data

    val flashButtonEnabled = MutableStateFlow(flashAvailable && cameraModule != CameraModule.FRONT)
    val cameraModule = MutableStateFlow(cameraModule)

    val minFocusDistanceLock = MutableStateFlow(minFocusDistanceLock)
    val touchToFocusEnabled = MutableStateFlow(touchToFocusEnabled)
    val pinchToZoomEnabled = MutableStateFlow(pinchToZoomEnabled)
    val orientationLockMode = MutableStateFlow(orientationLockMode)
    val fpsLimit = MutableStateFlow(fpsLimit)
    val cameraPreviewMode = MutableStateFlow(cameraPreviewMode)

    // endregion

    val cameraHovered = MutableStateFlow(false)
    val screenState = MutableStateFlow<ScreenState>(ScreenState.Hidden)

    /**
     * preview enable flow, provides true if all conditions are met:
     * - permission is enabled,
     * - screen is not hidden
     */
    val previewEnabled = combine(permissionEnabled, screenState) { permission, state ->
        permission && state != ScreenState.Hidden
    }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private var preferableZoomSteps: List<Double> = zoomSteps

    /**
     * Must come after every property it touches, because Kotlin runs initializers in declaration
     * order. The flash, module, shutter and zoom clicks each change state here; every other action
     * goes to processAction.
     */
    init {
        actions
            .throttleFirst(300L)
            .onEach {
                when (it) {
                    FlashClickAction -> toggleFlashState()
                    CameraModuleClickAction -> toggleCameraMode()
                    TakePictureClickAction -> toggleSnap()
                    ZoomClickAction -> toggleZoomState()
                    else -> processAction(it)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Pinch updates are marked non-immediate, unlike the jumps from buttons and clamping.
     */
    fun onPinchToZoom(zoom: Float) {
        zoomState.value = ZoomCameraValue(zoomFactor = zoom, immediate = false)
    }

    private fun toggleFlashState() {
        flashEnabled.value = !flashEnabled.value
    }

    /**
     * Open so that subclasses can change what a shutter click does. By default it only re-emits
     * the click on takePictureAction.
     */
    open suspend fun toggleSnap() {
        takePictureClickFlow.emit(TakePictureClickAction)
    }

    /**
     * BACK and BACK_WIDEST both switch to FRONT, and FRONT always returns to BACK. Each switch
     * resets the zoom to the default and turns the flash off.
     */
    private fun toggleCameraMode() {
        cameraModule.value = when (cameraModule.value) {
            CameraModule.BACK -> CameraModule.FRONT
            CameraModule.FRONT -> CameraModule.BACK
            CameraModule.BACK_WIDEST -> CameraModule.FRONT
        }
        when (cameraModule.value) {
            CameraModule.BACK -> flashButtonEnabled.value = flashAvailable
            CameraModule.FRONT -> flashButtonEnabled.value = false
            CameraModule.BACK_WIDEST -> flashButtonEnabled.value = flashAvailable
        }
        // defaultZoomValue is built from the constructor's zoomSteps, not from
        // preferableZoomSteps.
        zoomState.value = ZoomCameraValue(zoomFactor = defaultZoomValue.toFloat(), immediate = true)
        flashEnabled.value = false
    }

    /**
     * Moves to the step after the highest step at or below the current zoom. With steps [1, 2, 5],
     * a zoom of 2.5 goes to 5, and 5 wraps to 1. A zoom of 0.8 keeps index 0 and so jumps to 2. A
     * single step stays put, and an empty list throws on indexing.
     */
    private fun toggleZoomState() {
        val currentZoom = zoomState.value.zoomFactor.toDouble()
        val zoomSteps = cleanupZoomSteps(preferableZoomSteps)
        var currentMultiplierIndex = 0
        zoomSteps.forEachIndexed { index, step ->
            if (currentZoom >= step) {
                currentMultiplierIndex = index
            }
        }
        // after the last step it wraps around to the first one
        val nextMultiplierIndex =
            if (currentMultiplierIndex < zoomSteps.lastIndex) currentMultiplierIndex + 1 else 0
        zoomState.value = ZoomCameraValue(zoomFactor = zoomSteps[nextMultiplierIndex].toFloat(), immediate = true)
    }

    /**
     * Clamps each step into supportedZoomRange, then removes duplicates and sorts. With a range of
     * 1..4, the steps [0.5, 1, 2, 5] become [1, 2, 4].
     */
    private fun cleanupZoomSteps(value: List<Double>) = value
        .map {
            it.toFloat().coerceIn(
                supportedZoomRange.minZoomRatio,
                supportedZoomRange.maxZoomRatio
            ).toDouble()
        }
        .distinct()
        .sorted()

    companion object {
        // Used as the constructor's default for both zoomSteps and, through it,
        // preferableZoomSteps.
        val DEFAULT_ZOOM_STEPS = listOf(1.0, 2.0, 5.0)
    }
}
