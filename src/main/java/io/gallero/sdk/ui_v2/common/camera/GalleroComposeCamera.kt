/*
 * Shows a camera preview in Compose only while a view model reports its screen state as Shown. The
 * lifecycle extension switches that state on resume and pause and when the composable enters or
 * leaves composition. The camera composable turns the view model's state flows into parameters of
 * the camera view. It also forwards take-picture events from the view model to a listener that the
 * camera view registers. The permission helper runs a block keyed on whether the camera permission
 * is granted, and asks for the permission when it is denied without a rationale.
 */
package io.gallero.sdk.ui_v2.common.camera

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroFinderOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Camera view which can be used as part of SDK UI or as part of custom UI.
 *
 * The above means that the view's UI can be customized - one can provide custom parameters to the view model,
 * wrap the composable into some custom one, or wrap the view model into some custom one.
 *
 * The view is only shown while the screen state of the view model is [ScreenState.Shown].
 */
@Composable
@Suppress("LongParameterList")
fun GalleroComposeCamera(
    modifier: Modifier = Modifier.fillMaxSize(),
    viewModelProvider: () -> GalleroComposeCameraViewModel,
    backgroundColor: Color = Color.Black,
    finderConfiguration: FinderConfiguration? = null,
    cameraArOverlay: @Composable () -> Unit = { },
    onPictureTaken: ((ImageRef, CaptureInfo) -> Unit)? = null,
    onCameraCreated: (IGalleroCameraView) -> Unit = { },
    onCameraReady: (IGalleroCameraView) -> Unit = {},
) {
    // Set through registerTakePictureAction below. Until then it is null, so events from
    // takePictureAction are dropped instead of queued. It is remembered so the listener survives
    // recomposition.
    val takePictureActionListener: MutableState<TakePictureActionListener?> = remember { mutableStateOf(null) }
    // With no keys, the provider runs once per entry into composition; a different provider passed
    // on a later recomposition is ignored.
    val model = remember { viewModelProvider() }
    model.handleScreenLifecycle()

    val screenState by model.screenState.collectAsState()
    if (screenState == ScreenState.Shown) {
        // The constant key starts collection when the screen becomes Shown. Leaving this branch
        // cancels it, and the next Shown starts a fresh collector.
        LaunchedEffect("TakePictureAction") {
            model.takePictureAction
                .onEach { takePictureActionListener.value?.invoke() }
                .launchIn(this)
        }
        // Read in composable scope so the AR overlay view factory below can build its
        // ArComposeView with it.
        val context = LocalContext.current
        GalleroComposeCameraView(
            modifier = modifier,
            cameraModule = model.cameraModule.collectAsState().value,
            cameraPreviewEnabled = model.previewEnabled.collectAsState().value,
            cameraPreviewMode = model.cameraPreviewMode.collectAsState().value,
            captureQualityPrioritization = model.captureQualityPrioritization,
            flashEnabled = model.flashEnabled.collectAsState().value,
            liveScannerResolution = model.analyzerFrameSize.collectAsState().value,
            fpsLimit = model.fpsLimit.collectAsState().value,
            minFocusDistanceLock = model.minFocusDistanceLock.collectAsState().value,
            orientationLockMode = model.orientationLockMode.collectAsState().value,
            pinchToZoomEnabled = model.pinchToZoomEnabled.collectAsState().value,
            previewBackgroundColor = backgroundColor,
            snapAnimationEnabled = model.snapAnimationEnabled.collectAsState().value,
            touchToFocusEnabled = model.touchToFocusEnabled.collectAsState().value,
            zoomFactor = model.zoomState.collectAsState().value,
            zoomRange = model.zoomRange.collectAsState().value.let {
                // Copies only the min and max zoom ratios into the Compose zoom range type.
                ComposeCameraZoomRange(it.minZoomRatio, it.maxZoomRatio)
            },
            registerTakePictureAction = { takePictureActionListener.value = it },
            cameraFinderOverlayView = { finderConfiguration?.let { GalleroFinderOverlay(Modifier.fillMaxSize(), it) } },
            // Creates the view that hosts the AR overlay content
            cameraArOverlayView = {
                ArComposeView(context).apply {
                    // Hosts the caller's composable AR overlay inside a classic view.
                    setContent {
                        cameraArOverlay()
                    }
                }
            },
            onPictureSnapped = onPictureTaken ?: model::onPictureTaken,
            onViewCreated = onCameraCreated,
            onCameraOpened = {
                model.supportedZoomRange = it.supportedZoomRange
                onCameraReady(it)
            },
            onPinchToZoom = model::onPinchToZoom,
        )
    }
}

/**
 * Maps the host lifecycle onto screenState: Shown on resume and on first composition, Hidden on
 * pause and on leaving composition.
 */
@Composable
fun GalleroComposeCameraViewModel.handleScreenLifecycle() {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on a constant, so the observer stays attached to the lifecycle read at first
    // composition even if the owner later changes.
    DisposableEffect(true) {
        val observer = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                screenState.value = ScreenState.Shown
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                screenState.value = ScreenState.Hidden
            }
        }
        // An observer added to an already resumed lifecycle receives the catch-up onResume at
        // once, so the state becomes Shown right away.
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
    // Marks the screen Shown after the first composition whatever the lifecycle does; a later
    // onPause still sets it to Hidden.
    LaunchedEffect(true) {
        screenState.value = ScreenState.Shown
    }
    // Sets Hidden on leaving composition, so a model kept elsewhere does not stay Shown once this
    // UI is gone.
    DisposableEffect(true) {
        onDispose {
            screenState.value = ScreenState.Hidden
        }
    }
}

@Composable
@ExperimentalPermissionsApi
@Suppress("EmptyFunctionBlock")
fun checkPermission(
    cameraPermissionState: PermissionState,
    permissionGrantedBlock: CoroutineScope.() -> Unit
) {
    // permissionGrantedBlock is the effect body. It runs on first composition and again whenever
    // the granted flag or the block instance changes.
    LaunchedEffect(cameraPermissionState.status.isGranted, permissionGrantedBlock)
    // Compared by equality, so only a denial with shouldShowRationale false matches; granted and
    // rationale cases do nothing.
    when (cameraPermissionState.status) {
        // Request the permission when it is denied without a rationale to show,
        // except in inspection (preview) mode
        PermissionStatus.Denied(false) -> {
            if (!LocalInspectionMode.current) {
                // SideEffect runs after every successful recomposition while this status holds, so
                // the request can be launched more than once.
                SideEffect {
                    cameraPermissionState.launchPermissionRequest()
                }
            }
        }
        else -> {}
    }
}
