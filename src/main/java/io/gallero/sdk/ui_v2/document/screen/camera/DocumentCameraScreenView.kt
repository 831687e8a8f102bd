/*
 * Builds the document camera screen. It requests the camera permission, then layers the camera
 * preview, the detected-polygon overlay, step-dependent user guidance, and the controls with their
 * snap feedback; without the permission it shows a permission view instead. Values flow from the
 * view model's StateFlows into the composables, and taps and key codes flow back into view-model
 * methods. The camera view, created in an AndroidView factory, calls initUiOnCameraReady when it
 * reports being opened. That call fills remembered MutableStates holding the auto-snapping
 * controller and the progress polygon, which the effects and PolygonOverlay then read. Small
 * padding helpers divide the space between the preview, the guidance and the bottom bar, based on
 * orientation and bottom bar mode.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.Manifest
import android.net.Uri
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import io.gallero.sdk.ui_v2.document.components.camera.CaptureFeedbackLayout
import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.BottomBarMode
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.camera.checkPermission
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.theme.alphaHideIf
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.components.camera.CameraIntroductionDialog
import io.gallero.sdk.ui_v2.document.components.camera.CheckMarkLayoutAnimation
import io.gallero.sdk.ui_v2.document.components.camera.DocumentPreviewAnimation
import io.gallero.sdk.ui_v2.document.components.camera.MockLayoutAnimation
import io.gallero.sdk.ui_v2.document.components.camera.PolygonOverlayExtension
import io.gallero.sdk.ui_v2.document.components.camera.PolygonStyle
import io.gallero.sdk.ui_v2.document.components.camera.ProgressPolygonAnimation
import io.gallero.sdk.ui_v2.document.components.camera.GalleroPolygonArOverlay
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentPolygonConfiguration
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFunnelAnimation
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceVisibility
import io.gallero.sdk.ui_v2.document.configuration.registerKeyCodeHandler

import kotlinx.coroutines.launch

/**
 * Entry composable of the screen. The key-code handler, keep-screen-on flag and background are
 * applied on the outermost box, so they hold for both the camera layout and the permission view.
 * onBackClicked is passed only to the top bar's cancel action.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DocumentCameraScreenView(
    modifier: Modifier = Modifier,
    viewModelProvider: () -> DocumentCameraViewModel,
    onBackClicked: () -> Unit = {}
) {
    // With no keys, remember calls the provider only in the first composition. Later
    // recompositions keep that view model even if the caller passes a different provider lambda.
    val viewModel = remember {
        viewModelProvider()
    }
    // The configuration is read once and reused. Every color, padding and text below is derived
    // from this captured object.
    val config = remember { viewModel.config }
    val context = LocalContext.current
    // True only when rendered by the layout inspector or an IDE preview. In that case the
    // permission request is skipped, and so are frame handler registration and auto-snapping
    // setup.
    val previewMode = LocalInspectionMode.current
    // The scope is tied to this composition and cancelled when the screen leaves. Both the snap
    // animations and the import action launch work in it.
    val coroutineScope = rememberCoroutineScope()
    // Kept as a State object rather than a delegated value. initUiOnCameraReady and
    // ProgressPolygonAnimation receive the State itself, so they see the current toggle even
    // though they read it from camera callbacks long after this composition.
    val autoCapture = viewModel.autoSnappingEnabled.collectAsState()
    // Handed to UserGuidance as State, which reads .value as the AnimatedContent target. Step
    // changes therefore drive the guidance cross-fade.
    val currentStep = viewModel.uiSteps.collectAsState()
    val flashButtonEnabled by viewModel.flashButtonEnabled.collectAsState()
    val flashEnabled by viewModel.flashEnabled.collectAsState()
    val showProgress by viewModel.showProgress.collectAsState()
    val pagesCount by viewModel.pagesCount.collectAsState()
    val lastPreviewUri by viewModel.lastPreviewUriToDisplay.collectAsState()
    val showPagesCounter by viewModel.showPagePreviewCounter.collectAsState()

    // The top bar object is built only once. Its title and cancel lambdas read config only when
    // invoked, and the actions lambda is composable, so the intro button's enabled flag is
    // collected each time the actions compose.
    val galleroLocalTopBar = remember {
        GalleroLocalTopBar(
            title = { config.topBarTitle },
            cancelButton = { config.topBarBackButton },
            actions = {
                if (config.topBarIntroButton.visible) {
                    // The accessibility text is resolved in the composable actions scope and then
                    // assigned inside the semantics block. Screen readers announce the intro
                    // button with the configured description and as a button role.
                    val description = config.topBarIntroButton.accessibilityDescription.textValue()
                    IconButton(
                        onClick = { viewModel.onIntroIconClicked() },
                        modifier = Modifier.semantics {
                            contentDescription = description
                            role = Role.Button
                        },
                        enabled = viewModel.introDialogButtonEnabled.collectAsState().value
                    ) {
                        // TopBarIntroIcon(config) returns a composable lambda, which the trailing
                        // () invokes at once to draw the icon.
                        TopBarIntroIcon(config)()
                    }
                }
            },
            color = viewModel.appearance.topBarBackgroundColor
        )
    }

    // The snap feedback mode decides both the overlay tint and which animation plays after a
    // capture.
    val snapFeedbackMode = config.captureFeedback.snapFeedbackMode
    // Only the funnel animation carries an overlay color. Every other mode falls back to a
    // transparent color so the value is always defined; colorOrPalette then turns it into a
    // Compose Color.
    val overlayColor = when (snapFeedbackMode) {
        is PageSnapFunnelAnimation -> snapFeedbackMode.overlayColor
        else -> GalleroColor(Color.Transparent)
    }.colorOrPalette()

    // Snap feedback animation, created once per composition
    val previewOverlay = remember {
        // The animation is picked from the mode at first composition. Funnel mode gets the tinted
        // preview animation, check-mark mode gets the check-mark layout, and any other mode gets
        // MockLayoutAnimation. All three show the view model's snap preview bitmap and call
        // onResultShown when their preview ends.
        when (snapFeedbackMode) {
            is PageSnapFunnelAnimation -> DocumentPreviewAnimation(
                overlayColor = overlayColor,
                preview = viewModel.snapPreviewBitmap,
                coroutineScope = coroutineScope,
                onPreviewEnded = viewModel::onResultShown
            )

            is PageSnapCheckMarkAnimation -> CheckMarkLayoutAnimation(
                coroutineScope,
                snapFeedbackMode,
                preview = viewModel.snapPreviewBitmap,
                onPreviewEnded = viewModel::onResultShown
            )
            else -> MockLayoutAnimation(
                preview = viewModel.snapPreviewBitmap,
                onPreviewEnded = viewModel::onResultShown)
        }
    }
    // Captured here because the polygon styles convert dp to pixels inside camera callbacks and
    // drawing lambdas, where LocalDensity cannot be read.
    val density = LocalDensity.current
    // The auto-snap progress drawn on the polygon; set once the camera is open and its controller attached.
    val progressPolygon = remember { mutableStateOf<ProgressPolygonAnimation?>(null) }
    Box(
        modifier = modifier
            .keepScreenOn(viewModel.keepScreenOn)
            .registerKeyCodeHandler("Camera Key Handler", viewModel::onKeyCode)
            .background(color = viewModel.config.backgroundColor.colorOrPalette())
    ) {
        // Full-size container that hosts either the camera layout or the permission view,
        // depending on the grant status computed below.
        Box(modifier = Modifier.fillMaxSize()) {
            // In inspection mode the permission counts as granted, so previews render the camera
            // layout without asking for the permission.
            val permissionGranted = if (previewMode) {
                true
            } else {
                // The Accompanist permission state for the camera is remembered across
                // recompositions. Its status is observable, so a grant or denial recomposes this
                // block.
                val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
                // checkPermission receives the state together with a callback. The callback copies
                // the current grant status into viewModel.permissionEnabled so the view model can
                // see it.
                checkPermission(cameraPermissionState) {
                    viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
                }
                // This value selects the branch at the if below. It re-evaluates whenever the
                // Accompanist status changes, for example after the system dialog is answered.
                cameraPermissionState.status.isGranted
            }

            // Stays null until initUiOnCameraReady attaches a controller once the camera is open.
            // Because it is null before then, the enable effects and the dispose below do nothing
            // until a camera exists.
            val documentAutosnappingController =
                remember { mutableStateOf<DocumentAutoSnappingController?>(null) } // connected when camera ready, here for remember context
            // The camera view while it is shown: the shutter and the torch act on it.
            val cameraView = remember { mutableStateOf<DocumentCameraView?>(null) }
            // Keyed on the view model, so one collector runs for the whole life of this
            // composition. Each takePictureAction emission triggers a capture on the current
            // camera view; an emission that arrives while no view is shown is dropped.
            LaunchedEffect(viewModel) {
                viewModel.takePictureAction.collect { cameraView.value?.takePicture(false) }
            }
            // Runs again when the flash state changes and also when a new camera view is stored. A
            // recreated view therefore receives the current torch setting, not just future
            // toggles.
            LaunchedEffect(flashEnabled, cameraView.value) {
                cameraView.value?.useFlash(flashEnabled)
            }
            // Together with the next effect, this keeps the controller's isEnabled equal to
            // autoCapture && !showProgress. For example, auto capture on with a page being
            // processed gives false, so no auto snap starts during processing.
            LaunchedEffect(autoCapture.value) {
                documentAutosnappingController.value?.isEnabled =
                    autoCapture.value && !showProgress
            }
            // Recomputes the same expression when showProgress changes. When progress ends with
            // auto capture on, isEnabled returns to true.
            LaunchedEffect(showProgress) {
                documentAutosnappingController.value?.isEnabled =
                    autoCapture.value && !showProgress
            }
            // Keyed on Unit, so it is registered once. When the camera layout leaves composition,
            // the controller is detached from the camera and the holder cleared, so no later
            // effect can reach a detached controller.
            DisposableEffect(Unit) {
                onDispose {
                    documentAutosnappingController.value?.detach()
                    documentAutosnappingController.value = null
                }
            }

            // The resolved background is shared by the scaffold, the scaffold content and the area
            // behind the camera preview.
            val colorValue = config.backgroundColor.colorOrPalette()
            // The camera layout and the intro dialog appear only with the permission. Otherwise
            // the permission view takes the whole box.
            if (permissionGranted) {
                // The top bar is enabled only while no page is being processed, because TopBar
                // receives !showProgress.
                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = colorValue),
                    topBar = {
                        TopBar(galleroLocalTopBar, !showProgress, onBackClicked)
                    },
                    backgroundColor = colorValue,
                    content = {
                        BoxWithConstraints(
                            modifier = Modifier
                                .clipToBounds() // Clip preview + status bar background to content bounds
                                .fillMaxHeight()
                                .galleroSystemBar(
                                    statusBarDarkIcons = viewModel.appearance.statusBarMode == StatusBarMode.DARK,
                                    navigationBarDarkIcons = viewModel.appearance.navigationBarMode == NavigationBarMode.DARK,
                                    isNavigationBarVisible = viewModel.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                                    isStatusBarVisible = viewModel.appearance.statusBarMode != StatusBarMode.HIDDEN,
                                )
                        ) {
                            // A layout taller than it is wide counts as vertical. For example, 400
                            // by 800 dp is vertical and puts the bar at the bottom; 800 by 400 dp
                            // is landscape and puts it at the end.
                            val isVerticalLayout = maxHeight > maxWidth
                            // This is 0 dp in a vertical layout. In landscape it is the larger
                            // side inset, which is then used for the camera, guidance and bar
                            // paddings.
                            val horizontalSafeArea = calculateHorizontalPaddings(
                                maxWidth = maxWidth,
                                isVerticalLayout = isVerticalLayout
                            )
                            // These colors are resolved during composition because
                            // initUiOnCameraReady runs in the camera callback, where composable
                            // color resolution is not possible.
                            val strokeCaptureColor = config.polygon.autoSnapProgress.strokeColor.colorOrPalette()
                            val fillCaptureColor = config.polygon.autoSnapProgress.fillColor.colorOrPalette()

                            // The preview is inset horizontally by the safe area. In SOLID mode it
                            // also gets extra padding on the bar's side. Example: landscape,
                            // SOLID, a 24 dp inset gives 24 dp on the start and 48 dp on the end.
                            // In a vertical layout the safe area is 0 dp, so every padding here is
                            // 0 and the preview fills the width.
                            AndroidView(
                                modifier = Modifier
                                    .padding(horizontal = horizontalSafeArea)
                                    .padding(
                                        end = calculateCameraEndPadding(
                                            isVerticalLayout = isVerticalLayout,
                                            configuration = config,
                                            endSafeArea = horizontalSafeArea
                                        ),
                                        bottom = calculateCameraBottomPadding(
                                            isVerticalLayout = isVerticalLayout,
                                            configuration = config,
                                            bottomBarPadding = horizontalSafeArea
                                        )
                                    )
                                    .background(colorValue),
                                factory = { context ->
                                    IGalleroCameraView(context).also { camera ->
                                        cameraView.value = camera
                                        // Captured pictures go to a PictureTakenHandler built
                                        // around the view model. The factory runs once per view,
                                        // so each new camera view gets its own handler.
                                        camera.onPictureTaken = PictureTakenHandler(viewModel)
                                        // Runs each time this view reports its camera as open. It
                                        // attaches auto-snapping and the progress polygon, whose
                                        // MutableStates then recompose PolygonOverlay.
                                        camera.onCameraOpened = {
                                            initUiOnCameraReady(
                                                previewMode,
                                                viewModel,
                                                camera,
                                                documentAutosnappingController,
                                                autoCapture,
                                                config,
                                                progressPolygon,
                                                density,
                                                polygons = config.polygon,
                                                strokeCaptureColor = strokeCaptureColor,
                                                fillCaptureColor = fillCaptureColor
                                            )
                                        }
                                    }
                                },
                                onRelease = { view ->
                                    cameraView.value = null
                                    view.onCameraOpened = null
                                    view.dispose()
                                }
                            )

                            // The snap feedback is passed as an extension only when it implements
                            // PolygonOverlayExtension; otherwise the lambda yields null and
                            // listOfNotNull drops it.
                            PolygonOverlay(
                                configuration = config.polygon,
                                viewModelProvider = { viewModel },
                                progressPolygon,
                                { previewOverlay as? PolygonOverlayExtension },
                                density
                            )
                            // Starts at the top hint's minimum height. It is then replaced by the
                            // measured height reported from CameraFinderView, so guidance sits
                            // just below the hint.
                            var topHintSize by remember { mutableStateOf(32.dp) }

                            // Only the top inset of this safe area is used here, to push the
                            // guidance and the controls below the status bar.
                            val safeArea = getSaveAreaPadding(
                                top = true,
                                start = false,
                                end = true,
                                bottom = true
                            )
                            // Added to the hint height for UserGuidance, and used as top padding
                            // for CameraFinderView, so both clear the status bar.
                            val safeAreaStatusBar = safeArea.calculateTopPadding()

                            // Drawn at z-index 1, under CameraFinderView at 2, so the bar and the
                            // snap feedback cover the guidance. The bar width State is recreated
                            // when the inset changes. The bar height is 64 dp plus the inset, for
                            // example 64 dp in a vertical layout, unless the mode is SOLID, which
                            // gives 0.
                            UserGuidance(
                                modifier = Modifier
                                    .zIndex(1f),
                                currentStep,
                                isVerticalLayout = isVerticalLayout,
                                config = config,
                                viewModelProvider = { viewModel },
                                topHintSize = topHintSize + safeAreaStatusBar,
                                bottomBarWidth = calculateFinderEndSafeArea(
                                    isVerticalLayout = isVerticalLayout,
                                    configuration = config,
                                    endSafeArea = remember(horizontalSafeArea) { mutableStateOf(horizontalSafeArea) }
                                ),
                                bottomBarHeight = calculateFinderBottomSafeArea(
                                    isVerticalLayout = isVerticalLayout,
                                    configuration = config,
                                    bottomBarPadding = 64.dp + horizontalSafeArea
                                )
                            )
                            // Fills the area at z-index 2 above the guidance and the polygon. It
                            // is padded from the top by the status bar height only, while the
                            // preview below it keeps its own paddings.
                            CameraFinderView(
                                previewOverlay = previewOverlay,
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .fillMaxSize()
                                    .zIndex(2f)
                                    .padding(top = safeAreaStatusBar),
                                config = config,
                                isLandscape = !isVerticalLayout,
                                autoCapture = autoCapture.value,
                                showProgress = showProgress,
                                flashButtonEnabled = flashButtonEnabled,
                                flashEnabled = flashEnabled,
                                lastPreviewUri = lastPreviewUri,
                                showPagesCounter = showPagesCounter,
                                bottomBarBackgroundColor = viewModel.appearance.bottomBarBackgroundColor.colorOrPalette(),
                                pagesCount = pagesCount,
                                onTopHintPositioned = {
                                    topHintSize = it
                                },
                                onAutoCaptureClick = { viewModel.onSnapModeClicked() },
                                onFlashClick = { viewModel.onTorchClicked() },
                                onCaptureClick = { viewModel.onSnapClicked() },
                                onPreviewChanged = { viewModel.onPagesPreviewClicked() },
                                onImportClick = {
                                    coroutineScope.launch {
                                        // Launched in the composition's scope, so leaving the
                                        // screen cancels a pending import.
                                        viewModel.onImportClicked()
                                    }
                                },
                            )
                        }
                    }
                )
                // Collected only on the granted branch, so the intro dialog can appear only when
                // the camera layout is shown.
                val showIntroDialog = viewModel.showIntroDialog.collectAsState()
                val introDialog = viewModel.config.introduction
                CameraIntroductionDialog(
                    showIntroDialog = showIntroDialog,
                    config = introDialog,
                    onIntroDialogDismiss = viewModel::dismissIntroDialog
                )
            } else {
                // Shown without the permission. Closing it calls onPermissionDeny on the view
                // model.
                GalleroCameraPermissionView(
                    modifier = Modifier.fillMaxSize(),
                    permissionConfig = config.cameraPermission,
                    padding = 0.dp,
                    onClose = viewModel::onPermissionDeny
                )
            }
        }
    }
}

/**
 * Right padding for bottom bar (landscape)
 * */
@Composable
internal fun calculateFinderEndSafeArea(
    isVerticalLayout: Boolean,
    configuration: CameraScreenConfiguration,
    endSafeArea: MutableState<Dp>
) = if (isVerticalLayout) 0.dp else when (configuration.bottomBar.bottomBarMode) {
    // Landscape only. SOLID gives 0 because the preview itself is padded for the bar; other modes
    // use the inset. Example: GRADIENT with a 24 dp inset gives 24 dp, and any vertical layout
    // gives 0.
    BottomBarMode.SOLID -> 0.dp
    else -> endSafeArea.value
}

/**
 * Bottom padding for bottom bar (vertical)
 * */
@Composable
private fun calculateFinderBottomSafeArea(
    isVerticalLayout: Boolean,
    configuration: CameraScreenConfiguration,
    bottomBarPadding: Dp
) = if (!isVerticalLayout) 0.dp else when (configuration.bottomBar.bottomBarMode) {
    // Vertical layout only. SOLID gives 0; other modes use the padding from the caller, for
    // example 64 dp when the inset is 0.
    BottomBarMode.SOLID -> 0.dp
    else -> bottomBarPadding
}

/**
 * Right padding for camera view (landscape)
 * */
@Composable
private fun calculateCameraEndPadding(
    isVerticalLayout: Boolean,
    configuration: CameraScreenConfiguration,
    endSafeArea: Dp
) = if (isVerticalLayout) 0.dp else when (configuration.bottomBar.bottomBarMode) {
    // This is the inverse of calculateFinderEndSafeArea. In landscape only SOLID reserves the
    // inset at the preview's end, so the preview stops before a solid bar.
    BottomBarMode.SOLID -> endSafeArea
    else -> 0.dp
}

/**
 * Bottom padding for camera view (vertical)
 * */
@Composable
private fun calculateCameraBottomPadding(
    isVerticalLayout: Boolean,
    configuration: CameraScreenConfiguration,
    bottomBarPadding: Dp
) = if (!isVerticalLayout) 0.dp else when (configuration.bottomBar.bottomBarMode) {
    // In a vertical layout, only SOLID reserves bottom space for the preview. The caller passes
    // the horizontal safe area, which is 0 dp in a vertical layout.
    BottomBarMode.SOLID -> bottomBarPadding
    else -> 0.dp
}

/**
 * Applies the bar width as end padding only in landscape, where the bar sits at the end.
 */
@Composable
private fun calculateUserGuidanceEndPadding(isVerticalLayout: Boolean, endSafeArea: Dp) = if (isVerticalLayout) 0.dp else endSafeArea
/**
 * Applies the bar height as bottom padding only in a vertical layout, where the bar sits at the
 * bottom.
 */
@Composable
private fun calculateUserGuidanceBottomPadding(isVerticalLayout: Boolean, bottomBarPadding: Dp) = if (!isVerticalLayout) 0.dp else bottomBarPadding

/**
 * Draws the detected document polygon, styled by detection result, together with the extra overlays.
 */
@Composable
internal fun PolygonOverlay(
    configuration: DocumentPolygonConfiguration,
    viewModelProvider: () -> DocumentCameraViewModel,
    progressPolygon: MutableState<ProgressPolygonAnimation?>,
    extraOverlay: () -> PolygonOverlayExtension?,
    density: Density
) {
    // The provider runs only once; later recompositions keep the first view model.
    val viewModel = remember { viewModelProvider() }
    // All four colors are resolved on every composition and serve as remember keys below. A
    // changed color therefore rebuilds the matching style lambda.
    val documentNotOkStroke = configuration.documentNotOk.strokeColor.colorOrPalette()
    val documentOkStroke = configuration.documentOk.strokeColor.colorOrPalette()
    val documentNotOkFill = configuration.documentNotOk.fillColor.colorOrPalette()
    val documentOkFill = configuration.documentOk.fillColor.colorOrPalette()
    // Collected as state so that toggling polygon drawing recomposes the overlay.
    val drawPolygon by viewModel.drawPolygon.collectAsState()
    val scanningResultFlow = viewModel.scanningResultFlow
    val frameFlow = viewModel.frameFlow
    // The list holds the progress polygon (null until the camera opens and a controller exists)
    // and the optional extension from the snap feedback. Nulls are dropped, so the list can be
    // empty before the camera is ready.
    val progressPolygonOverlay = listOfNotNull(progressPolygon.value, extraOverlay())
    // Builds the style for an accepted document by copying the incoming style. The lambda reads
    // isPolygonEnabled when it is called, so a toggle applies without rebuilding. Sizes convert dp
    // to pixels; for example, a corner radius of 10 at density 2.75 gives 27.5 px.
    val documentOkStyle = remember(viewModel, density, configuration, documentOkStroke, documentOkFill) {
        { style: PolygonStyle ->
            style.copy(
                drawPolygon = viewModel.isPolygonEnabled.value == true,
                cornerPathEffectEnabled = true,
                cornerRadius = with(density) { configuration.documentOk.cornerRadius.dp.toPx() },
                strokeWidth = with(density) { configuration.documentOk.strokeWidth.dp.toPx() },
                strokeColor = documentOkStroke,
                fillColor = documentOkFill,
                inverse = false
            )
        }
    }
    // Same construction for a rejected detection, taking its radius, width and colors from the
    // documentNotOk configuration. Only a value equal to true turns polygon drawing on.
    val documentNotOkStyle = remember(viewModel, density, configuration, documentNotOkStroke, documentNotOkFill) {
        { style: PolygonStyle ->
            style.copy(
                drawPolygon = viewModel.isPolygonEnabled.value == true,
                cornerPathEffectEnabled = true,
                cornerRadius = with(density) { configuration.documentNotOk.cornerRadius.dp.toPx() },
                strokeWidth = with(density) { configuration.documentNotOk.strokeWidth.dp.toPx() },
                strokeColor = documentNotOkStroke,
                fillColor = documentNotOkFill,
                inverse = false
            )
        }
    }
    // Receives the scanning results, the frame flow and the draw flag, plus both style builders
    // and the extensions drawn with the polygon.
    GalleroPolygonArOverlay(
        scanningResultFlow,
        frameFlow,
        drawPolygon,
        getOkPolygonStyle = documentOkStyle,
        getNotOkPolygonStyle = documentNotOkStyle,
        polygonOverlayExtension = progressPolygonOverlay
    )
}


/**
 * Called from the camera's onCameraOpened callback, outside composition. It writes the controller
 * and the progress polygon into MutableStates, which recomposes their readers. In preview mode it
 * does nothing.
 */
private fun initUiOnCameraReady(
    previewMode: Boolean,
    viewModel: DocumentCameraViewModel,
    camera: IGalleroCameraView,
    autoSnap: MutableState<DocumentAutoSnappingController?>,
    autoCapture: State<Boolean>,
    config: CameraScreenConfiguration,
    progressPolygon: MutableState<ProgressPolygonAnimation?>,
    density: Density,
    polygons: DocumentPolygonConfiguration,
    strokeCaptureColor: Color,
    fillCaptureColor: Color
) {
    if (!previewMode) {
        // Frame handlers are registered first, because the controller attaches to
        // viewModel.frameHandler. If that stays null, no controller is attached.
        viewModel.registerFrameHandlers(camera)
        viewModel.frameHandler?.let { handler ->
            val autoSnappingController =
                DocumentAutoSnappingController.attach(camera, handler)
            // When auto capture is off, the callback notifies the view model and returns true.
            // When it is on, it returns false without notifying. autoCapture is read at each
            // callback, so the result follows the current toggle.
            autoSnappingController.setAutoSnappingCallback(object :
                IAutoSnappingController.Callback {
                override fun onAutoSnapping(): Boolean {
                    val autoCaptureEnabled = autoCapture.value
                    if (!autoCaptureEnabled) {
                        viewModel.onAutoSnappingTriggered()
                    }
                    return !autoCaptureEnabled
                }
            })
            // No forced autofocus before a snap, and shake detection is on for this controller.
            autoSnappingController.forceAutofocusBeforeSnap = false
            autoSnappingController.setShakeDetectionEnabled(true)
            // The configured sensitivity is converted to Float before it is handed to the
            // controller.
            autoSnappingController.setSensitivity(
                config.cameraConfiguration.autoSnappingSensitivity.toFloat())
            // The initial state uses only the auto-capture toggle. Later changes go through the
            // two effects, which also require that no page is being processed.
            autoSnappingController.isEnabled = autoCapture.value
            // Publishing the controller lets the effects and the dispose handler reach it. A later
            // camera open replaces the held controller.
            autoSnap.value = autoSnappingController
        }

        // A progress polygon is created only when a controller exists. Otherwise the state is set
        // to null and PolygonOverlay draws no progress.
        progressPolygon.value = autoSnap.value?.let {
            // The style is rebuilt from the update on each call, reading isPolygonEnabled at that
            // moment. Passing the autoCapture State ties the progress display to the current
            // toggle.
            ProgressPolygonAnimation(
                controller = it,
                getPolygonStyle = { update ->
                    update.copy(
                        drawPolygon = viewModel.isPolygonEnabled.value == true,
                        cornerPathEffectEnabled = true,
                        cornerRadius = with(density, block = {
                            polygons.autoSnapProgress.cornerRadius.dp.toPx()
                        }),
                        strokeWidth = with(density, block = {
                            polygons.autoSnapProgress.strokeWidth.dp.toPx()
                        }),
                        strokeColor = strokeCaptureColor,
                        fillColor = fillCaptureColor,
                        inverse = false
                    )
                },
                autoSnapProgressEnabled = autoCapture
            )
        }
    }
}

/**
 * Shows the user guidance for the current scanning step.
 */
@Composable
private fun UserGuidance(
    modifier: Modifier,
    initialState: State<ScanningState>,
    config: CameraScreenConfiguration,
    viewModelProvider: () -> DocumentCameraViewModel,
    isVerticalLayout: Boolean,
    topHintSize: Dp,
    bottomBarWidth: Dp,
    bottomBarHeight: Dp
) {
    // The provider runs only once, so the view model stays the same across recompositions.
    val viewModel = remember { viewModelProvider() }
    val autoSnappingEnabled by viewModel.autoSnappingEnabled.collectAsState()
    // Collected here, outside AnimatedContent, and read as .value only in the Scanning case, which
    // shows the live detection status.
    val scanningResultFlow = viewModel.scanningResultFlow.collectAsState()
    // Cross-fades between steps, with a 150 ms fade-in and a 250 ms fade-out. ShowGuidance and
    // Delay show the assistance overlay, Scanning shows the live status, and Saving,
    // QualityAnalyze and Capturing show the capturing title. Any other step shows an empty box.
    AnimatedContent(
        targetState = initialState.value,
        modifier = modifier,
        transitionSpec = {
            fadeIn(tween(150)) togetherWith fadeOut(tween(250))
        },
        label = "user_guidance_content"
    ) { step ->
        when (step) {
            is ShowGuidance -> AssistanceOverlay(
                Modifier.fillMaxSize(),
                config,
                step.showFullGuidance,
                isVerticalLayout,
                autoSnappingEnabled,
                topHintSize,
                bottomBarWidth,
                bottomBarHeight
            )
            is Scanning -> DetectionStatusHint(
                scanningResultFlow.value?.status,
                null,
                autoSnappingEnabled,
                isVerticalLayout,
                config,
                topHintSize,
                bottomBarWidth,
                bottomBarHeight
            )
            is Saving,
            is QualityAnalyze,
            is Capturing -> DetectionStatusHint(
                null,
                config.userGuidance.statesTitles.capturing.textValue(),
                autoSnappingEnabled,
                isVerticalLayout,
                config,
                topHintSize,
                bottomBarWidth,
                bottomBarHeight
            )
            is Delay -> AssistanceOverlay(
                Modifier.fillMaxSize(),
                config,
                step.showFullGuidance,
                isVerticalLayout,
                autoSnappingEnabled,
                topHintSize,
                bottomBarWidth,
                bottomBarHeight
            )
            else -> Box(modifier = Modifier.fillMaxSize())

        }
    }
}

/**
 * Shows a single centered hint. It is padded below the top hint, above the bottom safe area, and
 * clear of the bottom bar.
 */
@Composable
private fun DetectionStatusHint(
    scanningResult: DocumentDetectionStatus?,
    customMessage: String?,
    autoCapture: Boolean,
    isVerticalLayout: Boolean,
    config: CameraScreenConfiguration,
    topHintSize: Dp,
    bottomBarWidth: Dp,
    bottomBarHeight: Dp
) {
    // The hint's visibility depends on the guidance configuration and the auto-capture toggle, not
    // on the detection status.
    val enabled = userHintEnabled(config, autoCapture)
    // Keyed on the detection status, so each change fades over 50 ms. With a custom message the
    // status is null, so the content stays fixed.
    AnimatedContent(
        targetState = scanningResult,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            val animationDuration = 50
            fadeIn(tween(animationDuration)) togetherWith fadeOut(tween(animationDuration))
        },
        label = "detection_status",
        content = { status ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = topHintSize,
                        bottom = getSaveAreaPadding(
                            top = true,
                            start = false,
                            end = true,
                            bottom = true
                        ).calculateBottomPadding()
                    )
                    .padding(
                        end = calculateUserGuidanceEndPadding(
                            isVerticalLayout,
                            endSafeArea = bottomBarWidth
                        ),
                        bottom = calculateUserGuidanceBottomPadding(
                            isVerticalLayout,
                            bottomBarPadding = bottomBarHeight
                        )
                    )
            ) {
                // A custom message wins over the status. For example, during Capturing the
                // capturing title is shown whatever the detector reports.
                val text = customMessage ?: getStatusText(status, autoCapture, config)

                GalleroCameraHint(
                    modifier = Modifier.wrapContentWidth().align(Alignment.Center),
                    visible = enabled,
                    background = config.userGuidance.background,
                    text = config.userGuidance.title.copy(text = text)
                )
            }
        }
    )
}

/**
 * Maps each detection status to a configured title. Null and NOT_ACQUIRED fall back to the default
 * title. OK depends on auto capture, and the off-center, partially visible and too-dark cases
 * share titles. Because the when is exhaustive, a new enum value fails to compile until it is
 * mapped here.
 */
private fun getStatusText(
    scanningResult: DocumentDetectionStatus?,
    autoCapture: Boolean,
    config: CameraScreenConfiguration
): String {
    val states = config.userGuidance.statesTitles
    return when (scanningResult) {
        null -> config.userGuidance.title.text
        DocumentDetectionStatus.OK -> {
            if (autoCapture) {
                states.readyToCapture
            } else {
                states.captureManual
            }
        }
        DocumentDetectionStatus.OK_BUT_TOO_SMALL -> states.tooSmall
        DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> states.badAngles
        DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO -> states.badAspectRatio
        DocumentDetectionStatus.ERROR_NOTHING_DETECTED -> states.noDocumentFound
        DocumentDetectionStatus.ERROR_TOO_DARK -> states.tooDark
        DocumentDetectionStatus.NOT_ACQUIRED -> config.userGuidance.title.text
        DocumentDetectionStatus.OK_BUT_TOO_DARK -> states.tooDark
        DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH -> states.orientationMismatch
        DocumentDetectionStatus.ERROR_PARTIALLY_VISIBLE -> states.textHintOffCenter
        DocumentDetectionStatus.ERROR_PARTIALLY_VISIBLE_TOO_CLOSE -> states.textHintOffCenter
        DocumentDetectionStatus.OK_BUT_OFF_CENTER -> states.textHintOffCenter
        DocumentDetectionStatus.ERROR_TOO_NOISY -> states.tooNoisy
    }
}

/**
 * ENABLED always shows the hint, and AUTO_CAPTURE_ONLY shows it only while auto capture is on. Any
 * other visibility hides it.
 */
private fun userHintEnabled(
    config: CameraScreenConfiguration,
    autoCapture: Boolean
): Boolean {
    if (config.userGuidance.visibility == UserGuidanceVisibility.ENABLED) {
        return true
    }

    if (autoCapture && config.userGuidance.visibility == UserGuidanceVisibility.AUTO_CAPTURE_ONLY) {
        return true
    }
    return false
}

/**
 * A full overlay shows the guidance image on a tinted background with the hint at the bottom.
 * Otherwise it shows only a centered hint below the top hint.
 */
@Composable
private fun AssistanceOverlay(
    modifier: Modifier = Modifier,
    config: CameraScreenConfiguration,
    fullOverlay: Boolean,
    isVerticalLayout: Boolean,
    autoCapture: Boolean,
    topHintSize: Dp,
    bottomBarWidth: Dp,
    bottomBarHeight: Dp
) = Box(
    modifier = modifier
        .composed {
            // Only the full overlay tints the screen with the configured assistance background.
            // The partial overlay lets the preview show through.
            if (fullOverlay) {
                background(config.scanAssistanceOverlay.backgroundColor.colorOrPalette())
            } else {
                background(Color.Transparent)
            }
        }
        .padding(horizontal = 24.dp)
        .composed {
            // The full overlay uses fixed 40 dp top and 24 dp bottom padding. Otherwise the
            // content starts below the measured top hint.
            val hintPadding = if (fullOverlay)
                padding(top = 40.dp, bottom = 24.dp)
            else
                padding(top = topHintSize)

            // The bar padding is added on top, so the hint stays clear of the bar in either
            // orientation.
            hintPadding.padding(
                end = calculateUserGuidanceEndPadding(
                    isVerticalLayout,
                    endSafeArea = bottomBarWidth
                ),
                bottom = calculateUserGuidanceBottomPadding(
                    isVerticalLayout,
                    bottomBarPadding = bottomBarHeight
                )
            )
        }
) {
    // The guidance image is tinted with the foreground color. Its semantics are cleared, so screen
    // readers skip it.
    if (fullOverlay) {
        Image(
            painter = painterResource(id = R.drawable.user_guidance),
            contentDescription = "",
            modifier = Modifier
                .defaultMinSize(minWidth = 228.dp)
                .align(Alignment.Center)
                .clearAndSetSemantics {

                },
            colorFilter = ColorFilter.tint(config.scanAssistanceOverlay.foregroundColor.colorOrPalette())
        )
    }

    // In the full overlay the hint goes to the bottom, below the image; otherwise it is centered.
    // It is omitted when the configuration hides guidance.
    val enabled = userHintEnabled(config, autoCapture)
    if (enabled) {
        GalleroCameraHint(
            modifier = Modifier.wrapContentWidth()
                .align(
                    if (fullOverlay) {
                        Alignment.BottomCenter
                    } else {
                        Alignment.Center
                    }
                ),
            visible = true,
            background = config.userGuidance.background,
            text = config.userGuidance.title
        )
    }
}

/**
 * Gives the bar its background. GRADIENT fades from transparent to the color along the bar's axis,
 * vertically when the bar is at the bottom and horizontally in landscape. SOLID fills the bar, and
 * HIDDEN defers to alphaHideIf.
 */
@Composable
private fun calculateBottomBarBackground(modifier: Modifier, mode: BottomBarMode, color: Color, isVerticalLayout: Boolean) = when (mode) {
    BottomBarMode.GRADIENT -> modifier.background(
        brush = if (isVerticalLayout) {
            Brush.verticalGradient(
                listOf(Color.Transparent, color)
            )
        } else {
            Brush.horizontalGradient(
                listOf(Color.Transparent, color)
            )
        }
    )
    BottomBarMode.SOLID -> modifier.background(color)
    BottomBarMode.HIDDEN -> modifier.alphaHideIf(true)
}

/**
 * The horizontal safe area of the camera screen: in landscape the larger of the start and end
 * insets of the safe drawing area (e.g. a display cutout), at most half of [maxWidth]; none in a
 * vertical layout, where the insets are top and bottom.
 */
@Composable
private fun calculateHorizontalPaddings(maxWidth: Dp, isVerticalLayout: Boolean): Dp {
    // A vertical layout has no horizontal inset to keep.
    if (isVerticalLayout) return 0.dp
    val layoutDirection = LocalLayoutDirection.current
    val insets = WindowInsets.safeDrawing.asPaddingValues()
    // The larger side wins so the preview stays symmetric. For example, insets of 48 dp at the
    // start and 0 dp at the end give 48 dp, capped at half of an 800 dp width, 400 dp.
    val inset = maxOf(insets.calculateStartPadding(layoutDirection), insets.calculateEndPadding(layoutDirection))
    return inset.coerceAtMost(maxWidth / 2)
}

/**
 * The controls over the camera preview: the top user guidance hint (its measured height goes to
 * [onTopHintPositioned]), the bottom bar (at the bottom in a vertical layout, at the end in
 * landscape, none when hidden) with import, snapping mode, shutter, torch and page preview, and
 * the snap feedback of [previewOverlay] drawn over everything.
 */
@Composable
private fun CameraFinderView(
    previewOverlay: Any,
    modifier: Modifier,
    config: CameraScreenConfiguration,
    isLandscape: Boolean,
    autoCapture: Boolean,
    showProgress: Boolean,
    flashButtonEnabled: Boolean,
    flashEnabled: Boolean,
    lastPreviewUri: Uri?,
    showPagesCounter: Boolean,
    bottomBarBackgroundColor: Color,
    pagesCount: Int,
    onTopHintPositioned: (Dp) -> Unit,
    onAutoCaptureClick: () -> Unit,
    onFlashClick: () -> Unit,
    onCaptureClick: () -> Unit,
    onPreviewChanged: () -> Unit,
    onImportClick: () -> Unit,
) {
    // Used to convert the measured hint height from pixels to dp.
    val density = LocalDensity.current
    // The cast requires every snap feedback object to be a CaptureFeedbackLayout; any other type
    // throws a ClassCastException here.
    val feedback = previewOverlay as CaptureFeedbackLayout
    Box(modifier = modifier) {
        // The hint is at least 32 dp tall. onPlaced reports its height in dp, for example 96 px at
        // density 3 gives 32 dp, and that value places the guidance below it.
        GalleroCameraHint(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .defaultMinSize(minHeight = 32.dp)
                .onPlaced { coordinates ->
                    onTopHintPositioned(with(density) { coordinates.size.height.toDp() })
                },
            visible = config.topUserGuidance.visible,
            background = config.topUserGuidance.background,
            text = config.topUserGuidance.title,
            shape = RoundedCornerShape(0.dp)
        )
        // While a page is processed the controls that start a new one are disabled.
        if (config.bottomBar.bottomBarMode != BottomBarMode.HIDDEN) {
            // In landscape the bar fills the height at the end of the screen. In a vertical layout
            // it spans the width at the bottom.
            if (isLandscape) {
                CameraBottomBarHorizontal(
                    modifier = calculateBottomBarBackground(
                        Modifier
                            .fillMaxHeight()
                            .align(Alignment.CenterEnd)
                            .wrapContentWidth(),
                        config.bottomBar.bottomBarMode,
                        bottomBarBackgroundColor,
                        isVerticalLayout = false
                    ),
                    config = config.bottomBar,
                    isCameraInAutoSnappingMode = autoCapture,
                    isShutterBusy = showProgress,
                    isTorchOn = flashEnabled,
                    importButtonEnabled = !showProgress,
                    modeButtonEnabled = !showProgress,
                    torchButtonEnabled = !showProgress,
                    showTorchButton = flashButtonEnabled,
                    onImportButtonClicked = onImportClick,
                    onModeButtonClicked = onAutoCaptureClick,
                    onShutterButtonClicked = onCaptureClick,
                    onFlashButtonClicked = onFlashClick,
                    onPreviewButtonClicked = onPreviewChanged,
                    pagesCount = pagesCount,
                    previewUri = lastPreviewUri,
                    showPageCounter = showPagesCounter
                )
            } else {
                CameraBottomBar(
                    modifier = calculateBottomBarBackground(
                        Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .wrapContentHeight(),
                        config.bottomBar.bottomBarMode,
                        bottomBarBackgroundColor,
                        isVerticalLayout = true
                    ),
                    config = config.bottomBar,
                    autoSnapping = autoCapture,
                    isBusy = showProgress,
                    torchOn = flashEnabled,
                    importEnabled = !showProgress,
                    snappingEnabled = !showProgress,
                    torchEnabled = !showProgress,
                    showTorch = flashButtonEnabled,
                    onImportClick = onImportClick,
                    onSnappingModeClick = onAutoCaptureClick,
                    onShutterClick = onCaptureClick,
                    onTorchClick = onFlashClick,
                    onPreviewClick = onPreviewChanged,
                    pagesCount = pagesCount,
                    pageUri = lastPreviewUri,
                    showPageCounter = showPagesCounter
                )
            }
        }
        // The feedback's Init runs in the polygon overlay, which has it among its extensions.
        Box(modifier = Modifier.fillMaxSize()) {
            // Drawn last in the box, so the snap feedback covers both the top hint and the bottom
            // bar.
            feedback.PreviewOverlay()
        }
    }
}
