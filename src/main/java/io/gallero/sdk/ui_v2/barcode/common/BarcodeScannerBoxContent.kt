/*
 * Shows the barcode scanner screen once the camera permission is granted, or a permission screen
 * with a close action while it is not. When granted, a bottom-sheet scaffold holds the top bar,
 * the camera action bar, the use case's sheet and the camera content. Scan results reach that
 * content through a remembered shared flow, fed by a frame result handler that blocks the calling
 * thread while it emits. The shared sheet state drives the view model's cameraHovered flag and
 * decides whether back collapses the sheet or closes the screen. Preview mode skips the permission
 * check and always shows the scaffold.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FabPosition
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import io.gallero.sdk.ui_v2.common.components.BottomSheetValue
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetScaffoldState
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The scanner screen inside its constraints: asks for the camera permission, then lays out the
 * top bar, the camera with the finder and AR overlay, the action bar, the use case's sheet and its
 * dialogs. Back and the top bar's cancel close the screen with OperationCanceledError.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun BoxWithConstraintsScope.BarcodeScannerInternalBox(
    enableBackNavigation: Boolean,
    viewModel: BaseBarcodeViewModel,
    onBarcodeScannerClosed: (Result.Failure) -> Unit,
    configuration: BarcodeScannerScreenConfiguration,
    previewMode: Boolean,
    modifier: Modifier
) {
        // Remembered with no keys, so the use case is read once at first composition and a later
        // configuration with another use case is not picked up.
        val buc = remember { configuration.useCase }
        val arOverlayVisible = remember {
            // This when has no else branch, so a new use case kind also needs a branch here and in
            // the sheet colour below.
            when (buc) {
                is MultipleScanningMode -> buc.arOverlay.visible
                is SingleScanningMode -> buc.arOverlay.visible
                is FindAndPickScanningMode -> buc.arOverlay.visible
            }
        }
        val density = LocalDensity.current
        val coroutineScope = rememberCoroutineScope()
        val sheetState: BottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
        // Back does nothing unless viewModel.goBack() returns true; then an expanded sheet is
        // collapsed first, and only a collapsed sheet lets back close the screen as cancelled.
        val onBack: () -> Unit = remember(viewModel, sheetState, coroutineScope, onBarcodeScannerClosed) {
            {
                if (viewModel.goBack()) {
                    if (sheetState.isExpanded) {
                        coroutineScope.launch { sheetState.collapse() }
                    } else {
                        onBarcodeScannerClosed(Result.OperationCanceledError("Canceled by user"))
                    }
                }
            }
        }
        // The handler only intercepts back while enableBackNavigation is true.
        BackHandler(enableBackNavigation, onBack)

        val backgroundColor = with(configuration) { backgroundColor.colorOrPalette() }
        // The top bar counts as transparent if its colour is transparent or its mode is anything
        // other than SOLID.
        val topBarTransparent =
            configuration.topBar.backgroundColor.isTransparent() ||
                    configuration.topBar.mode != TopBarMode.SOLID

        // A solid top bar takes space away from the content, so its height is subtracted; with
        // maxHeight 800.dp and an action bar height h, the finder and sheet are sized against
        // 800.dp − h.
        val adjustedMaxHeight = if (topBarTransparent) maxHeight else maxHeight - Constants.Ui.actionBarHeight
        // This safe area is added to the sheet peek height and also passed to the content as a raw
        // dp value.
        val finderBottomSafeArea = calculateFinderBottomSafeArea(maxWidth, adjustedMaxHeight, buc, configuration.viewFinder.visible)
        // Starts at 0.dp and is passed to the content as mutable state, so the content can write
        // its hint height back here.
        val defaultBottomSheetHeight = remember { mutableStateOf(0.dp) }

        val sheetPickHeight = calculateSheetPickHeight(maxWidth, adjustedMaxHeight, configuration)
        val showContent: Boolean

        // Preview mode never asks for the camera permission and always shows the scaffold.
        if (!previewMode) {
            val permissionState = rememberPermissionState(Manifest.permission.CAMERA)
            // The CoroutineScope parameter is ignored; the lambda only copies the current grant
            // into viewModel.permissionEnabled.
            val checkPermission = remember(viewModel, permissionState) {
                { _: CoroutineScope ->
                    val isGranted = permissionState.status.isGranted
                    viewModel.permissionEnabled.value = isGranted
                }
            }
            // Keyed on the grant, so it runs on first composition and again whenever the grant
            // flips either way.
            LaunchedEffect(permissionState.status.isGranted) {
                checkPermission.invoke(this)
            }
            // Ask for the permission only while no rationale has to be shown
            if (permissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                // SideEffect runs after each successful composition, so while the status stays
                // Denied(false) the request can be launched again on every recomposition.
                val requestPermission = remember(permissionState) {
                    { permissionState.launchPermissionRequest() }
                }
                SideEffect(effect = requestPermission)
            }
            // Content follows the live grant, so revoking it switches back to the permission
            // screen.
            showContent = permissionState.status.isGranted
        } else {
            showContent = true
        }

        if (showContent) {
            LaunchedEffect(sheetState.isExpanded) {
                // cameraHovered mirrors whether the sheet is expanded, updated each time expansion
                // changes.
                viewModel.cameraHovered.value = sheetState.isExpanded
            }

            val scaffoldState =
                rememberBottomSheetScaffoldState(
                    bottomSheetState = sheetState
                )
            val resultFlow = remember {
                // With extraBufferCapacity 2 and DROP_LATEST, emitting never suspends: once two
                // results are buffered and not yet collected, newer results are dropped rather
                // than waiting.
                MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?>(
                    extraBufferCapacity = 2,
                    onBufferOverflow = BufferOverflow.DROP_LATEST
                )
            }
            // Remembered without keys, so the handler keeps the resultFlow from first composition
            // for the whole life of this screen.
            val resultHandler: BarcodeScannerFrameHandler.ResultHandler = remember {
                BarcodeScannerFrameHandler.ResultHandler { result, frame ->
                    // A failure while publishing a success is reported as an unknown error
                    var handledResult = result
                    if (result is Result.Success) {
                        try {
                            // runBlocking holds the frame handler's calling thread until the emit
                            // returns, so each success is published before the next result is
                            // handled.
                            runBlocking { emitBarcodeScannerResult(resultFlow, result.data, frame) }
                        } catch (failure: Result.Failure) {
                        } catch (e: Throwable) {
                            handledResult = Result.UnknownError(e.message ?: "Unknown error")
                        }
                    }
                    // OperationCanceledError is never reported as an empty result. Any other
                    // failure is, including an UnknownError set just above.
                    if (handledResult is Result.Failure && handledResult !is Result.OperationCanceledError) {
                        try {
                            // The empty result is emitted the same blocking way, so collectors see
                            // that a failed frame produced nothing.
                            runBlocking { emitEmptyBarcodeScannerResult(resultFlow) }
                        } catch (failure: Result.Failure) {
                        } catch (e: Throwable) {
                            Result.UnknownError(e.message ?: "Unknown error")
                        }
                    }
                    // The handler returns false for every result, success or failure.
                    false
                }
            }

            // this is used to fill the hole made by the finder cutout
            val roundedCornerShape = with(LocalDensity.current) {
                // The large shape's top-end corner is resolved against the whole box size and
                // converted back to dp; its dp value is passed to the content as the corner
                // radius.
                MaterialTheme.shapes.large.topEnd.toPx(
                    shapeSize = Size(
                        maxWidth.toPx(),
                        maxHeight.toPx(),
                    ),
                    density = LocalDensity.current
                ).toDp()
            }

            // The scaffold gets a fresh full-size modifier; the caller's modifier is only used by
            // the permission screen below.
            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor),
                scaffoldState = scaffoldState,
                isTopBarTransparent = topBarTransparent,
                topBar = { topBarContent(configuration, onBarcodeScannerClosed) },
                floatingActionButton = { fabContent(configuration, viewModel) },
                floatingActionButtonPosition = FabPosition.Center,
                sheetPeekHeight = sheetPickHeight + finderBottomSafeArea,
                sheetShape = RoundedCornerShape(
                    topStart = Constants.Ui.bottomSheetCornerRadius,
                    topEnd = Constants.Ui.bottomSheetCornerRadius
                ),
                sheetColor = when (buc) {
                    is MultipleScanningMode -> {
                        // Multiple mode takes the sheet colour from its own sheet content.
                        buc.sheetContent.sheetColor.colorOrPalette()
                    }

                    is SingleScanningMode -> {
                        // Single mode ignores any sheet content colour and uses the palette's
                        // surface colour.
                        configuration.palette.sbColorSurface.colorOrPalette()
                    }

                    is FindAndPickScanningMode -> {
                        // Find-and-pick mode takes the sheet colour from its own sheet content, as
                        // multiple mode does.
                        buc.sheetContent.sheetColor.colorOrPalette()
                    }
                },
                backgroundColor = backgroundColor,
                sheetContent = {
                    ScaffoldColumnContent(
                        viewModel,
                        buc,
                        coroutineScope,
                        sheetState
                    )
                },
                content = { paddingValues ->
                    BarcodeScannerPaddingContent(
                        paddingValues = paddingValues,
                        bottomHintSize = defaultBottomSheetHeight,
                        configuration = configuration,
                        safeArea = finderBottomSafeArea.value,
                        cornerRadius = roundedCornerShape.value,
                        viewModel = viewModel,
                        backgroundColor = backgroundColor,
                        previewMode = previewMode,
                        barcodesArResultHandler = resultHandler,
                        useCase = buc,
                        scope = coroutineScope,
                        bottomSheetState = sheetState,
                        arOverlayEnabled = arOverlayVisible,
                        scanningResultFlow = resultFlow,
                        density = density
                    )
                }
            )

            // Dialogs are picked by the view model's own type, not by the use case in the
            // configuration.
            when (viewModel) {
                is SingleScanningUseCaseViewModel -> {
                    SingleUseCaseDialogs(viewModel, configuration)
                }
                is MultipleScanningUseCaseViewModel -> {
                    MultipleUseCaseDialogs(viewModel, configuration)
                }
                is FindAndPickUseCaseViewModel -> {
                    FindAndPickUseCaseDialogs(viewModel, configuration)
                }
            }
        } else {
            // Shown while the permission is not granted; closing it reports the same
            // OperationCanceledError as back and the top bar.
            val cameraPermissionScreen = configuration.cameraPermission
            val onCancel = remember(onBarcodeScannerClosed) {
                {
                    onBarcodeScannerClosed(
                        Result.OperationCanceledError("Canceled by user")
                    )
                }
            }
            GalleroCameraPermissionView(
                modifier = modifier,
                permissionConfig = cameraPermissionScreen,
                padding = 0.dp,
                onClose = onCancel
            )
        }
    }

/** The top bar: its title and a cancel button that closes the screen as cancelled by the user. */
@Composable
private fun topBarContent(
    configuration: BarcodeScannerScreenConfiguration,
    onBarcodeScannerClosed: (Result.Failure) -> Unit,
) {
    // This cancel closes the screen at once, without asking viewModel.goBack() or collapsing the
    // sheet as the back handler does.
    GalleroCommonTopBar(
        config = configuration.topBar,
        goBack = { onBarcodeScannerClosed(Result.OperationCanceledError("Canceled by user")) },
    )
}

/** The camera's action bar (flash, zoom, camera switch), its taps handed to the view model. */
@Composable
private fun fabContent(
    configuration: BarcodeScannerScreenConfiguration,
    viewModel: BaseBarcodeViewModel,
) {
    // Each view model flow is collected as its own state so the bar recomposes on any change; the
    // action callback is remembered per view model.
    GalleroCameraActionBar(
        config = configuration.actionBar,
        flashEnabled = viewModel.flashEnabled.collectAsState(),
        cameraModule = viewModel.cameraModule.collectAsState(),
        flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
        zoomState = viewModel.zoomFactorUi.collectAsState(),
        onAction = remember(viewModel) { { viewModel.onAction(it) } },
    )
}
