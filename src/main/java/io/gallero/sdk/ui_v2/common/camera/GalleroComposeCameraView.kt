/*
 * Hosts a camera preview inside Compose by embedding an Android FrameLayout through AndroidView
 * and keeping it in sync with nullable composable parameters. The factory picks a CameraX, mock or
 * plain view from the configured camera view type, wires the picture, pinch and open callbacks,
 * and stores the view in state. The next composition passes that view to applyGalleroCameraParams,
 * which pushes each non-null setting through a LaunchedEffect keyed on that value. The whole box
 * fades in once a branch sets the opened flag, and its window bounds are written into a shared
 * metadata map. An optional AR overlay view is attached or removed in the update block, and a
 * composable finder overlay is drawn above the camera.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import io.gallero.sdk.Constants
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.camera.CameraModule as SdkCameraModule
import io.gallero.sdk.camera.CameraPreviewMode as SdkCameraPreviewMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.R

/**
 * Mutable map shared through composition so other composables can read layout data recorded here.
 * Without a provider, reads fall back to the map built by the default factory.
 */
internal val LocalAnimationMetadata: ProvidableCompositionLocal<MutableMap<String, Any>> =
    compositionLocalOf { mutableMapOf<String, Any>() }
/**
 * Key under which the camera box's window bounds are stored in the metadata map.
 */
internal val animationCameraBoundsName: String = "cameraBounds"
/**
 * Key name for a preview rectangle entry in the same metadata map.
 */
internal val animationPreviewRectName: String = "previewRect"

@Composable
fun GalleroComposeCameraView(
    modifier: Modifier = Modifier,
    liveScannerResolution: CameraLiveScannerResolution? = null,
    cameraArOverlayView: () -> View? = { null },
    cameraFinderOverlayView: @Composable () -> Unit = { },
    cameraModule: CameraModule? = null,
    cameraPreviewEnabled: Boolean? = null,
    cameraPreviewMode: CameraPreviewMode? = null,
    captureQualityPrioritization: CapturePhotoQualityPrioritization? = null,
    flashEnabled: Boolean? = null,
    fpsLimit: Int? = null,
    minFocusDistanceLock: Boolean? = null,
    orientationLockMode: OrientationLockMode? = null,
    pinchToZoomEnabled: Boolean? = null,
    previewBackgroundColor: Color = Color.Black,
    snapAnimationEnabled: Boolean? = null,
    registerTakePictureAction: (TakePictureActionListener) -> Unit = { },
    touchToFocusEnabled: Boolean? = null,
    zoomFactor: ZoomCameraValue? = null,
    zoomRange: ComposeCameraZoomRange? = null,
    onViewCreated: (IGalleroCameraView) -> Unit = { },
    onCameraOpened: (IGalleroCameraView) -> Unit = { },
    onPinchToZoom: (Float) -> Unit = { },
    onPictureSnapped: (ImageRef, CaptureInfo) -> Unit = { _, _ -> },
) {
    // Alpha stays 0 until a branch sets cameraOpened. The CameraX open callback does that; the
    // Mock view, the CwacCamera fallback and inspection mode set it when created.
    val cameraOpened = remember { mutableStateOf(false) }
    // Animates between 0 and 1 whenever the opened flag flips, so the preview fades in rather than
    // popping in.
    val cameraOpenedAlpha by animateFloatAsState(
        targetValue = if (cameraOpened.value) 1f else 0f
    )

    // Read here during composition because CompositionLocal values cannot be read inside the
    // onGloballyPositioned callback, which runs during layout.
    val animationMetadata = LocalAnimationMetadata.current
    // The modifier order applies the fade to the whole box, including the finder overlay. Each
    // layout pass overwrites the bounds entry with the latest window rectangle.
    BoxWithConstraints(modifier
            .fillMaxSize()
            .alpha(cameraOpenedAlpha)
            .onGloballyPositioned { coordinates ->
                animationMetadata[animationCameraBoundsName] = coordinates.boundsInWindow()
            }
    ) {

        val context = LocalContext.current
        // Captured during composition and handed to the camera views in the factory, which runs
        // outside composition.
        val lifecycleOwner = LocalLifecycleOwner.current

        // Id given to the AR overlay so that later update passes can find it among the camera
        // view's children.
        val arOverlayViewId = R.id.camera_ar_overlay_view
        val cameraOverlayViewId = R.id.camera_overlay_view

        // True in tooling previews, where the factory builds no camera and returns a plain colored
        // layout.
        val inspectionMode = LocalInspectionMode.current
        // Starts as null and is filled by the factory. Writing it triggers the recomposition that
        // first applies the camera parameters.
        val cameraView = remember { mutableStateOf<FrameLayout?>(null) }

        // Skipped on the first composition because the factory has not run yet. From the next
        // recomposition on, every parameter change reaches the view.
        cameraView.value?.let {
            applyGalleroCameraParams(
                resolution = liveScannerResolution,
                module = cameraModule,
                cameraPreviewEnabled = cameraPreviewEnabled,
                mode = cameraPreviewMode,
                cameraView = it,
                prioritization = captureQualityPrioritization,
                flashEnabled = flashEnabled,
                fpsLimit = fpsLimit,
                minFocusDistanceLock = minFocusDistanceLock,
                orientationLockMode = orientationLockMode,
                pinchToZoomEnabled = pinchToZoomEnabled,
                previewBackgroundColor = previewBackgroundColor,
                snapAnimationEnabled = snapAnimationEnabled,
                registerTakePictureAction = registerTakePictureAction,
                touchToFocusEnabled = touchToFocusEnabled,
                zoomFactor = zoomFactor,
                zoomRange = zoomRange,
            )
        }

        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { _ ->
                val view: FrameLayout = if (inspectionMode) {
                    // Inspection mode has no camera callback, so the fade-in is started directly.
                    cameraOpened.value = true
                    FrameLayout(context, null)
                } else {
                    // Read only when the factory runs, so the view type is fixed for the lifetime
                    // of this AndroidView node.
                    when (GalleroCameraViewConfigurationProvider.cameraViewType) {
                        is CameraViewType.CameraX -> initCameraView(
                            cameraOpened,
                            context,
                            flashEnabled,
                            lifecycleOwner,
                            minFocusDistanceLock,
                            onCameraOpened,
                            onPictureSnapped,
                            onPinchToZoom,
                            onViewCreated,
                            pinchToZoomEnabled,
                            zoomFactor
                        )

                        // A plain FrameLayout is not an IGalleroCameraView, so only the background
                        // color is applied to it.
                        CameraViewType.CwacCamera -> FrameLayout(context, null).also {
                            // No camera opens here, so the fade-in starts at once.
                            cameraOpened.value = true
                        }
                        is CameraViewType.Mock -> GalleroFenriZoView(context).apply {
                            // Match-parent sizing keeps the mock view filling the AndroidView.
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Forwards each captured image and its capture info to the
                            // composable's onPictureSnapped callback.
                            addPictureCallback(object : PictureCallback {
                                override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
                                    onPictureSnapped(image, captureInfo)
                                }
                            })
                            this.lifecycleOwner = lifecycleOwner
                            // Unlike the CameraX branch, onCameraOpened runs here synchronously
                            // and before onViewCreated. CameraX calls onViewCreated first and
                            // onCameraOpened later, from its open callback.
                            onCameraOpened(this)
                            cameraOpened.value = true
                            onViewCreated(this)
                        }
                    }
                }
                cameraView.value = null
                cameraView.value = view

                if (inspectionMode) {
                    // In inspection mode the layout shown on screen is a second FrameLayout
                    // colored here. The one stored in cameraView never reaches the screen.
                    FrameLayout(context).apply {
                        setBackgroundColor(previewBackgroundColor.toArgb())
                    }
                } else {
                    // In every other case the view stored in state is the one shown, so parameter
                    // calls act on the visible camera.
                    view
                }
            },
            update = { updatedView ->
                cameraArOverlayView()?.let { arOverlay ->
                    updatedView.findViewById<View>(arOverlayViewId).initIfNonExist {
                        // This block runs only when no child with the overlay id exists. An
                        // existing child is kept as is, even if the provider now returns another
                        // instance.
                        arOverlay.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        arOverlay.id = arOverlayViewId
                        // A view can have only one parent, so the overlay is detached from any
                        // other ViewGroup before addView.
                        val arOverlayViewParent = arOverlay.parent
                        if (arOverlayViewParent != null && arOverlayViewParent != updatedView) {
                            (arOverlayViewParent as ViewGroup).removeView(arOverlay)
                        }

                        // Added after the camera view's own children, so it draws above the
                        // preview.
                        updatedView.addView(arOverlay)
                        arOverlay
                    }
                } ?: updatedView.findViewById<View>(arOverlayViewId)?.let {
                    // When the provider returns null, any overlay added earlier is removed from
                    // the camera view.
                    updatedView.removeView(it)
                }
            },
        )

        // Composed after the AndroidView inside the same box, so it is drawn above the camera and
        // its AR overlay.
        cameraFinderOverlayView()
    }
}

/**
 * Builds the CameraX view and wires its callbacks. It calls onViewCreated at once; opening is
 * reported later through the open callback.
 */
private fun initCameraView(
    cameraOpened: MutableState<Boolean>,
    context: Context,
    flashEnabled: Boolean?,
    lifecycleOwner: LifecycleOwner,
    minFocusDistanceLock: Boolean?,
    onCameraOpened: (GalleroCameraXView) -> Unit,
    onPictureSnapped: (ImageRef, CaptureInfo) -> Unit,
    onPinchToZoom: (Float) -> Unit,
    onViewCreated: (GalleroCameraXView) -> Unit,
    pinchToZoomEnabled: Boolean?,
    zoomFactor: ZoomCameraValue?
) = GalleroCameraXView(context, null).apply {
    layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    // Passes every zoom ratio reached by pinching to the onPinchToZoom lambda.
    pinchToZoomListener = object : GalleroCameraXView.PinchToZoomCallback {
        override fun onPinchedToValue(zoomRatio: Float) {
            onPinchToZoom(zoomRatio)
        }
    }
    // Marks the camera as opened, which starts the fade-in. It then applies the values captured
    // when the view was created; later changes go through applyGalleroCameraParams.
    setCameraOpenCallback {
        cameraOpened.value = true
        // Continuous focus is started before the initial settings are applied.
        continuousFocus()
        setInitialCameraParams(
            this,
            flashEnabled,
            zoomFactor,
            pinchToZoomEnabled,
            minFocusDistanceLock
        )
        onCameraOpened(this)
    }
    addPictureCallback(object : PictureCallback {
        override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
            onPictureSnapped(image, captureInfo)
        }
    })
    // Hands the view the lifecycle owner captured during composition.
    this.lifecycleOwner = lifecycleOwner
    onViewCreated(this)
}

/**
 * Unlike the zoom effect in applyGalleroCameraParams, this sets the zoom without checking
 * immediate.
 */
private fun setInitialCameraParams(
    galleroCameraXView: IGalleroCameraView,
    flashEnabled: Boolean?,
    zoom: ZoomCameraValue?,
    usePinchToZoom: Boolean?,
    cameraFocusLock: Boolean?
) {
    // Each setting is applied only when it was given. A null value leaves the camera's own state
    // unchanged.
    flashEnabled?.let {
        galleroCameraXView.useFlash(it)
    }
    // A value with immediate set to false is still applied here, once, when the camera opens.
    zoom?.let {
        galleroCameraXView.setPhysicalZoom(it.zoomFactor)
    }
    usePinchToZoom?.let {
        galleroCameraXView.usePinchToZoom(it)
    }
    cameraFocusLock?.let {
        galleroCameraXView.lockMinFocusDistance(it)
    }
}

@Composable
private fun applyGalleroCameraParams(
    resolution: CameraLiveScannerResolution?,
    module: CameraModule? = null,
    cameraPreviewEnabled: Boolean? = null,
    mode: CameraPreviewMode? = null,
    cameraView: FrameLayout,
    prioritization: CapturePhotoQualityPrioritization?,
    flashEnabled: Boolean?,
    fpsLimit: Int? = null,
    minFocusDistanceLock: Boolean?,
    orientationLockMode: OrientationLockMode?,
    pinchToZoomEnabled: Boolean?,
    previewBackgroundColor: Color?,
    snapAnimationEnabled: Boolean?,
    registerTakePictureAction: (TakePictureActionListener) -> Unit = { },
    touchToFocusEnabled: Boolean?,
    zoomFactor: ZoomCameraValue?,
    zoomRange: ComposeCameraZoomRange?,
) {
    // Only IGalleroCameraView instances receive camera settings. Every other view gets just the
    // background color.
    val galleroCameraView = cameraView.castOrNull(IGalleroCameraView::class.java)
    // Each block below uses a LaunchedEffect keyed on its value, so a call runs on first
    // composition and again only when the value changes. If a value becomes null, its effect
    // leaves composition; when the value comes back, the call runs again.
    galleroCameraView?.let {
        cameraPreviewEnabled?.let { enabled ->
            LaunchedEffect(enabled) {
                if (enabled) {
                    galleroCameraView.startPreview()
                } else {
                    galleroCameraView.stopPreview()
                }
            }
        }

        // Keyed on the lambda instance, so a new lambda passed on recomposition registers a new
        // listener. The listener always calls takePicture with false.
        LaunchedEffect(registerTakePictureAction) {
            registerTakePictureAction(object : TakePictureActionListener {
                override fun takePicture() {
                    galleroCameraView.takePicture(false)
                }
            })
        }

        module?.let { inputCameraModule ->
            LaunchedEffect(inputCameraModule) {
                // The mapping at the end of the file maps BACK_WIDEST to BACK, so switching
                // between those two still sends BACK.
                galleroCameraView.setCameraModule(inputCameraModule.toSdk())
            }
        }

        // Only GalleroCameraXView gets the fps limit; the mock view ignores it.
        fpsLimit?.let {
            LaunchedEffect(it) {
                if (galleroCameraView is GalleroCameraXView) {
                    galleroCameraView.setAnalyzerFpsLimit(it.toFloat())
                }
            }
        }

        // Only GalleroCameraXView gets the live scanner resolution.
        resolution?.let {
            LaunchedEffect(it) {
                if (galleroCameraView is GalleroCameraXView) {
                    galleroCameraView.setLiveScannerResolution(it)
                }
            }
        }

        mode?.let {
            LaunchedEffect(mode) {
                galleroCameraView.setPreviewMode(mode.toSdk())
            }
        }

        flashEnabled?.let {
            LaunchedEffect(it) {
                galleroCameraView.useFlash(it)
            }
        }

        snapAnimationEnabled?.let {
            LaunchedEffect(it) {
                galleroCameraView.isSnapAnimationEnabled(it)
            }
        }

        // The value is pushed to the camera only when immediate is true. A change of key with
        // immediate false does nothing.
        zoomFactor?.let {
            LaunchedEffect(it) {
                if (it.immediate) {
                    galleroCameraView.setPhysicalZoom(it.zoomFactor)
                }
            }
        }

        zoomRange?.let {
            LaunchedEffect(it) {
                // The composable range is turned into the SDK's ZoomRange with the same minimum
                // and maximum ratios.
                galleroCameraView.setPhysicalZoomRange(
                    ZoomRange(
                        it.minZoomRatio,
                        it.maxZoomRatio
                    )
                )
            }
        }

        pinchToZoomEnabled?.let {
            LaunchedEffect(it) {
                galleroCameraView.usePinchToZoom(it)
            }
        }

        prioritization?.let {
            LaunchedEffect(it) {
                // SPEED and BALANCED both clear the two forced-maximum flags; QUALITY sets both. A
                // switch from SPEED to BALANCED runs the effect again but sends the same false
                // values.
                when (it) {
                    CapturePhotoQualityPrioritization.SPEED,
                    CapturePhotoQualityPrioritization.BALANCED -> {
                        galleroCameraView.setForceMaxSnappingQuality(false)
                        galleroCameraView.setForceMaxSnappingSize(false)
                    }

                    CapturePhotoQualityPrioritization.QUALITY -> {
                        galleroCameraView.setForceMaxSnappingQuality(true)
                        galleroCameraView.setForceMaxSnappingSize(true)
                    }
                }
            }
        }

        // Orientation is only locked when the device is not a large screen on API 35+
        val orientationAvailable = Build.VERSION.SDK_INT >= 35
                && LocalContext.current.resources.configuration.smallestScreenWidthDp >= Constants.COMPATIBLE_LOCK_SCREEN_SIZE
        // The lock mode is applied only below API 35, or when smallestScreenWidthDp is below
        // Constants.COMPATIBLE_LOCK_SCREEN_SIZE. Otherwise it is ignored.
        if (!orientationAvailable) {
            // Each change of mode runs only the call for the new mode. For example, LANDSCAPE to
            // NONE calls only unlockOrientation.
            orientationLockMode?.let {
                LaunchedEffect(it) {
                    when (it) {
                        OrientationLockMode.LANDSCAPE -> galleroCameraView.lockToLandscape(true)
                        OrientationLockMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
                        OrientationLockMode.NONE -> galleroCameraView.unlockOrientation()
                    }
                }
            }
        }

        minFocusDistanceLock?.let {
            LaunchedEffect(it) {
                // Also applied once at open by setInitialCameraParams for CameraX; this effect
                // handles later changes and the mock view.
                galleroCameraView.lockMinFocusDistance(it)
            }
        }

        touchToFocusEnabled?.let {
            LaunchedEffect(it) {
                // Turns tap-to-focus on the preview on or off.
                galleroCameraView.setAutoFocusOnTouch(it)
            }
        }
    }

    // Runs for every view type, including the plain FrameLayout, because it sits outside the
    // IGalleroCameraView check. A null color falls back to black.
    LaunchedEffect(previewBackgroundColor) {
        cameraView.setBackgroundColor((previewBackgroundColor ?: Color.Black).toArgb())
    }
}

/**
 * One-to-one mapping onto the SDK preview modes.
 */
fun CameraPreviewMode.toSdk(): SdkCameraPreviewMode = when (this) {
    CameraPreviewMode.FILL_IN -> SdkCameraPreviewMode.FILL_IN
    CameraPreviewMode.FIT_IN -> SdkCameraPreviewMode.FIT_IN
}

/**
 * Both back options map to the SDK's single BACK module, so BACK_WIDEST cannot be told apart from
 * BACK once converted.
 */
fun CameraModule.toSdk(): SdkCameraModule = when (this) {
    CameraModule.FRONT -> SdkCameraModule.FRONT
    CameraModule.BACK -> SdkCameraModule.BACK
    CameraModule.BACK_WIDEST -> SdkCameraModule.BACK
}

/**
 * Returns the receiver when it is non-null and only otherwise runs the block, so the block runs
 * only when the view is missing.
 */
private fun <T : View> T?.initIfNonExist(
    block: () -> T
): T {
    return this ?: block()
}

/**
 * Composable helper that runs the content only when the view has the reified type R. The class
 * argument serves only to fix R at the call site.
 */
@Composable
private inline fun <T : View, reified R : View> cast(
    view: T,
    c: Class<R>,
    function: @Composable (R) -> Unit
) {
    if (view is R) {
        function(view)
    }
}

/**
 * View-only overload. Because R must be a View here, an interface target such as
 * IGalleroCameraView resolves to the general overload below.
 */
private inline fun <T : View, reified R : View> T.castOrNull(
    clazz: Class<R>
): R? {
    return if (this is R) this else null
}

/**
 * General overload used for the IGalleroCameraView lookup. It returns the receiver typed as R when
 * the type test passes, and null otherwise.
 */
private inline fun <T, reified R> T.castOrNull(
    clazz: Class<R>
): R? {
    return if (this is R) this else null
}
