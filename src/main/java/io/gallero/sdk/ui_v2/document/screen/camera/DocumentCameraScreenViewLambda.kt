/*
 * Builds the document-scanning camera screen: a camera preview with a polygon overlay and capture
 * feedback, a top hint, user guidance, a bottom bar placed by orientation, and a preview overlay
 * on top. State is collected from the view model's flows, the bars read it, and the bars' button
 * clicks call back into view model methods. The top hint and the bottom bar report their measured
 * sizes into remembered state through onPlaced. Those sizes then feed the camera padding and the
 * finder safe areas on the next composition, so the preview follows the controls. Children of
 * BoxWithConstraints draw in declaration order, so the last preview box sits above everything
 * else.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.BottomBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.document.components.camera.CaptureFeedbackLayout
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration

/**
 * previewOverlay must be a CaptureFeedbackLayout, because it is cast to that type twice below. Any
 * other object throws ClassCastException on first composition. viewModel must likewise be a
 * GalleroComposeCameraViewModel.
 */
@Composable
internal fun DocumentCameraScreenView(
    viewModel: DocumentCameraViewModel,
    previewOverlay: Any,
    config: CameraScreenConfiguration,
    backgroundColor: Color = Color.Transparent,
    previewMode: Boolean,
    autoCapture: State<Boolean>,
) {

    // Density is read once here and used in three places: converting the pixel sizes reported by
    // onPlaced to dp, the camera-ready callback and CaptureFeedback.
    val density = LocalDensity.current
    // Kept as a State rather than delegated, because UserGuidance takes the State itself and the
    // bars read currentStep.value to decide which buttons are enabled.
    val currentStep = viewModel.currentScreenState.collectAsState()
    // These three are State holders returned by the view model's collectAsState helper, and they
    // are read with .value only where the bottom bars are built.
    val flashEnabled = viewModel.collectAsState(viewModel.flashEnabled)
    val flashButtonEnabled = viewModel.collectAsState(viewModel.flashButtonEnabled)
    val showProgress = viewModel.collectAsState(viewModel.showProgress)
    // Delegated with by, so reading pagesCount or lastPreviewUri in a bar subscribes this
    // composition to their changes.
    val pagesCount by viewModel.pageCount.collectAsState()
    val lastPreviewUri by viewModel.lastPreviewUri.collectAsState()
    val showPagesCounter =
        viewModel.collectAsState(viewModel.imageBufferSettings.imageCountPreviewIndicatorEnabled)
    // Starts as null and is remembered across recompositions; initUiOnCameraReady receives the
    // holder itself rather than its current value.
    val documentAutosnappingController: MutableState<DocumentAutoSnappingController?> =
        remember { mutableStateOf(null) }

    // BoxWithConstraints is used so the incoming constraints can decide orientation before any
    // child is laid out.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        // A square area counts as portrait. For example, 1080 wide by 1080 high gives the bottom
        // bar along the bottom, while 1920 wide by 1080 high puts the bar on the end side.
        val isPortrait = constraints.maxHeight >= constraints.maxWidth

        val polygon = config.polygon
        // The resolved stroke and fill colours are also keys of the remembered onCameraReady
        // lambda, so a colour change creates a new callback.
        val strokeColor = polygon.autoSnapProgress.strokeColor.colorOrPalette()
        val fillColor = polygon.autoSnapProgress.fillColor.colorOrPalette()

        // Camera the overlay draws its capture feedback on; set once the camera is ready.
        val cameraState: MutableState<IGalleroCameraView?> = remember { mutableStateOf(null) }
        // Starts at 40.dp, the same as the hint's minimum height, until onPlaced reports the real
        // hint height. It then becomes the finder's top safe area and is passed to UserGuidance.
        var cameraControlsHeight by remember { mutableStateOf(40.dp) }
        // Stays 0.dp until the portrait bar is placed; in landscape or with a HIDDEN bar that bar
        // is never composed.
        var bottomBarHeight by remember { mutableStateOf(0.dp) }
        // The State object is kept as well as the delegate, because calculateFinderEndSafeArea
        // takes the State while other calls read the plain dp value.
        val bottomBarWidthState = remember { mutableStateOf(0.dp) }
        var bottomBarWidth by bottomBarWidthState
        val bottomBarBackgroundColor = viewModel.appearance.bottomBarBackgroundColor.colorOrPalette()


        // Bottom and end padding shrink the preview by the measured bar size for the current
        // orientation, and clipToBounds keeps the preview inside that area. Inside the overlay,
        // the polygon view draws first and the capture feedback draws over it. The feedback
        // receives cameraState.value, which is null until the camera is ready. onCameraReady is
        // wrapped in remember, so the same lambda instance is reused until one of its listed keys
        // changes.
        GalleroComposeCamera(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    bottom = calculateCameraBottomPadding(isPortrait, config, bottomBarHeight),
                    end = calculateCameraEndPadding(isPortrait, config, bottomBarWidth)
                )
                .clipToBounds(),
            cameraModelState = { viewModel as GalleroComposeCameraViewModel },
            // Provide background color for camera view:
            backgroundColor = backgroundColor,
            viewFinderConfiguration = config.viewFinder.toFinder(
                topSafeArea = cameraControlsHeight,
                topToolBarPadding = PaddingValues(
                    bottom = calculateFinderBottomSafeArea(isPortrait, config, bottomBarHeight),
                    end = calculateFinderEndSafeArea(isPortrait, config, bottomBarWidthState)
                ),
                topToolBar = {},
                bottomToolBar = {},
            ),
            overlay = {
                DocumentPolygonOverlayView(
                    modifier = Modifier
                        .fillMaxSize(),
                    uiState = viewModel.contourDetectorFrameHandler.uiState,
                    configuration = polygon,
                    invertedColor = invertColor(viewModel.configuration.cameraBackgroundColor.invoke())
                )
                (previewOverlay as CaptureFeedbackLayout).CaptureFeedback(
                    camera = cameraState.value,
                    density = density
                )
            },
            onPictureTaken = viewModel::onPictureTaken,
            onCameraReady = remember(
                previewMode, viewModel, autoCapture, density, polygon,
                strokeColor,
                fillColor
            ) {
                { camera ->
                    initUiOnCameraReady(
                        previewMode = previewMode,
                        viewModel = viewModel,
                        camera = camera,
                        autosnapController = documentAutosnappingController,
                        autoCapture = autoCapture, config = config,
                        cameraState = cameraState,
                        density = density,
                        configuration = polygon,
                        strokeColor = strokeColor,
                        fillColor = fillColor
                    )
                }
            }
        )

        // Gets the same orientation and measured sizes that drive the camera padding, so guidance
        // is laid out against the current controls.
        UserGuidance(
            modifier = Modifier.fillMaxSize(),
            currentStep = currentStep,
            configuration = config,
            viewModel = { viewModel },
            isPortrait = isPortrait,
            cameraControlsHeight = cameraControlsHeight,
            bottomBarHeight = bottomBarHeight,
            bottomBarWidth = bottomBarWidth

        )


        // The wrapping Box lets the hint use align(TopCenter) at full screen size.
        Box(modifier = Modifier.fillMaxSize()) {
            // onPlaced stores the hint's real height for the finder's top safe area. The end
            // padding adds the finder end safe area and the guidance end padding, both computed
            // from orientation and bar width.
            GalleroCameraHint(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .defaultMinSize(minHeight = 40.dp)
                    .onPlaced { layoutCoordinates ->
                        cameraControlsHeight =
                            density.run { layoutCoordinates.size.height.toDp() }
                    },
                visible = config.topUserGuidance.visible,
                background = config.topUserGuidance.background,
                title = config.topUserGuidance.title,
                contentPadding = PaddingValues(
                    end = calculateFinderEndSafeArea(
                        isPortrait,
                        config,
                        bottomBarWidthState
                    ) + calculateUserGuidanceEndPadding(isPortrait, bottomBarWidth)
                ),
                shape = RoundedCornerShape(0.dp)
            )
        }

        // Landscape variant: the bar fills the height at the end edge and reports its width.
        // safeContentArea excludes the top and start insets, leaving the bar's end and bottom
        // sides padded. Only one of the two bar branches can run, because they test opposite
        // values of isPortrait.
        if (!isPortrait && config.bottomBar.bottomBarMode != BottomBarMode.HIDDEN) {
            // The auto-mode and shutter buttons are enabled only when the step is Scanning or
            // ShowGuidance and no progress is shown. For example, a step of any other type
            // disables both buttons even when showProgress is false. Home depends only on
            // showProgress, and flash follows its own flag.
            val isAutoBtnSelected = currentStep.value is Scanning || currentStep.value is ShowGuidance
            CameraBottomBarHorizontal(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterEnd)
                    .wrapContentWidth()
                    .onPlaced { layoutCoordinates ->
                        bottomBarWidth = density.run { layoutCoordinates.size.width.toDp() }
                    }
                    .calculateBottomBarBackground(
                        bottomBarMode = config.bottomBar.bottomBarMode,
                        bottomBarBackgroundColor = bottomBarBackgroundColor,
                        isPortrait = isPortrait
                    )
                    .safeContentArea(includeTop = false, includeStart = false),
                bottomBar = config.bottomBar,
                isAutoCaptureOn = autoCapture.value,
                showProgress = showProgress.value,
                flashState = flashEnabled.value,

                isAutoModeButtonEnabled = !showProgress.value && isAutoBtnSelected,
                isTakePictureButtonEnabled = !showProgress.value && isAutoBtnSelected,
                isHomeButtonEnabled = !showProgress.value,
                isFlashButtonEnabled = flashButtonEnabled.value,

                onHomeClick = viewModel::navigateToHome,
                onImportGalleryClick = viewModel::openGallery,
                onClickFlash = viewModel::toggleFlash,
                onClickAuto = viewModel::toggleAutomode,
                onTakePictureClick = viewModel::takePhoto,

                pagesCount = pagesCount,
                lastPreviewUri = lastPreviewUri,
                showPagesCounter = showPagesCounter.value,
            )
        }
        // Portrait variant: the bar spans the width at the bottom and reports its height into
        // bottomBarHeight. safeContentArea here excludes only the top inset.
        if (isPortrait && config.bottomBar.bottomBarMode != BottomBarMode.HIDDEN) {
            val isAutoBtnSelected = currentStep.value is Scanning || currentStep.value is ShowGuidance
            // Takes the same arguments and callbacks as the landscape bar; only the modifier chain
            // differs.
            CameraBottomBar(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .wrapContentHeight()
                    .onPlaced { layoutCoordinates ->
                        bottomBarHeight = density.run { layoutCoordinates.size.height.toDp() }
                    }
                    .calculateBottomBarBackground(
                        bottomBarMode = config.bottomBar.bottomBarMode,
                        bottomBarBackgroundColor = bottomBarBackgroundColor,
                        isPortrait = isPortrait
                    )
                    .safeContentArea(includeTop = false),
                bottomBar = config.bottomBar,
                isAutoCaptureOn = autoCapture.value,
                showProgress = showProgress.value,
                flashState = flashEnabled.value,

                isAutoModeButtonEnabled = !showProgress.value && isAutoBtnSelected,
                isTakePictureButtonEnabled = !showProgress.value && isAutoBtnSelected,
                isHomeButtonEnabled = !showProgress.value,
                isFlashButtonEnabled = flashButtonEnabled.value,

                onHomeClick = viewModel::navigateToHome,
                onImportGalleryClick = viewModel::openGallery,
                onClickFlash = viewModel::toggleFlash,
                onClickAuto = viewModel::toggleAutomode,
                onTakePictureClick = viewModel::takePhoto,

                pagesCount = pagesCount,
                lastPreviewUri = lastPreviewUri,
                showPagesCounter = showPagesCounter.value,
            )
        }

        //on top preview layout
        Box(modifier = Modifier.fillMaxSize()) {
            (previewOverlay as CaptureFeedbackLayout).PreviewOverlay()
        }

    }
}
