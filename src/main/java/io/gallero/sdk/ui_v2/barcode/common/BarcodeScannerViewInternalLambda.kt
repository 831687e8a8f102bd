/*
 * Lays out the barcode scanner screen inside a constraint-aware box. It places the camera, the
 * finder, a hint under the finder and an AR overlay on top. When the camera reports ready, it
 * registers the view model's frame handler with the camera. If the overlay is on, it also
 * registers the AR result handler with that frame handler. For multiple-scanning and find-and-pick
 * use cases whose sheet mode is BUTTON, it adds a toggle button that opens or closes the sheet
 * through toggleBottomSheet. The shared bottomHintSize state is written first and then read twice:
 * as the finder's extra bottom inset and as the hint's minimum height.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.barcode.components.BottomSheetToggleButton
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import io.gallero.sdk.ui_v2.common.components.NavBarSpacer
import io.gallero.sdk.ui_v2.common.components.toFinder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The camera with its finder, the bottom hint and the AR overlay, and the button that opens the
 * use case's sheet. Once the camera is ready, the view model's frame handler is attached to it
 * (and, with the AR overlay, the handler that feeds the overlay to the frame handler).
 */
@Composable
internal fun BarcodeScannerViewInternalLambda(
    bottomHintSize: MutableState<Dp>,
    paddingValues: PaddingValues,
    configuration: BarcodeScannerScreenConfiguration,
    safeArea: Float,
    cornerRadius: Float,
    viewModel: BaseBarcodeViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    barcodesArResultHandler: BarcodeScannerFrameHandler.ResultHandler,
    useCase: BarcodeUseCase,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
    arOverlayEnabled: Boolean,
    scanningResultFlow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?>,
    density: Density,
    boxScope: BoxWithConstraintsScope,
) {
        // Recomputed from the box constraints on every recomposition before the camera reads it,
        // so the finder inset and the hint height always use the same value.
        bottomHintSize.value = with(boxScope) { calculateBottomHintMinSize() }
        // Only the end and bottom insets pad the camera itself; the top inset goes into the
        // finder's content padding instead. The finder's bottom padding adds safeArea and
        // cornerRadius as dp, so safeArea 16 and cornerRadius 8 give 24.dp.
        GalleroComposeCamera(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                    bottom = paddingValues.calculateBottomPadding()
                ),
            viewModelProvider = remember(viewModel) { { viewModel as GalleroComposeCameraViewModel } },
            backgroundColor = backgroundColor,
            finderConfiguration = configuration.viewFinder.toFinder(
                extraBottomInset = bottomHintSize.value,
                contentPadding = PaddingValues(
                    start = 0.dp,
                    top = paddingValues.calculateTopPadding(),
                    end = 0.dp,
                    bottom = (safeArea + cornerRadius).dp
                ),
                bottomContent = {
                    Hint(
                        modifier = Modifier.heightIn(min = bottomHintSize.value),
                        configuration = configuration
                    )
                }
            ),
            cameraArOverlay = {
                GalleroComposeCameraContent(
                    arOverlayEnabled = arOverlayEnabled,
                    viewModel = viewModel,
                    scanningResultFlow = scanningResultFlow,
                    barcodeScannerScreenConfiguration = configuration,
                    density = density
                )
            },
            onCameraReady = remember(previewMode, viewModel, barcodesArResultHandler) {
                { camera: IGalleroCameraView ->
                    if (!previewMode) {
                        // Nothing is attached in preview mode or when the view model has no frame
                        // handler.
                        viewModel.frameHandler?.let { frameHandler ->
                            if (arOverlayEnabled) {
                                // Removing before adding keeps a repeated onCameraReady call from
                                // registering the same AR result handler twice.
                                frameHandler.removeResultHandler(barcodesArResultHandler)
                                frameHandler.addResultHandler(barcodesArResultHandler)
                            }
                            // The same remove-then-add order keeps the frame handler registered on
                            // the camera at most once, even if the camera becomes ready again.
                            camera.removeFrameHandler(frameHandler)
                            camera.addFrameHandler(frameHandler)
                        }
                    }
                }
            }
        )
        // The viewModel type check smart-casts it so that its count can be read below. The button
        // is shown only when the use case, the view model and BUTTON sheet mode all match.
        if (useCase is MultipleScanningMode &&
            viewModel is MultipleScanningUseCaseViewModel &&
            useCase.sheet.mode == SheetMode.BUTTON
        ) {
            // The column anchors the button at the bottom center of the box. The NavBarSpacer
            // after it keeps the button above the navigation bar.
            Column(
                modifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The counter is collected as State so the button recomposes when the count
                // changes. The click handler launches in the given scope because expanding and
                // collapsing the sheet suspend.
                BottomSheetToggleButton(
                    modifier = Modifier.semantics {
                        testTagsAsResourceId = true
                        // Exposing test tags as resource ids lets UI tests outside Compose find
                        // the button by this tag.
                        testTag = "SHEET_BUTTON"
                    },
                    config = useCase.sheet.listButton,
                    counter = viewModel.count.collectAsState(),
                    onClick = remember(scope, bottomSheetState) {
                        { scope.launch { toggleBottomSheet(bottomSheetState = bottomSheetState) } }
                    }
                )
                NavBarSpacer()
            }
        }
        // The find-and-pick button is aligned directly in the box, with no column and no
        // NavBarSpacer beneath it.
        if (useCase is FindAndPickScanningMode &&
            viewModel is FindAndPickUseCaseViewModel &&
            useCase.sheet.mode == SheetMode.BUTTON
        ) {
            BottomSheetToggleButton(
                modifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) }
                    .semantics {
                        testTag = "SHEET_BUTTON"
                        testTagsAsResourceId = true
                    },
                config = useCase.sheet.listButton,
                counter = viewModel.count.collectAsState(),
                onClick = remember(scope, bottomSheetState) {
                    { scope.launch { toggleBottomSheet(bottomSheetState = bottomSheetState) } }
                }
            )
        }
}

/** Expands a collapsed sheet and collapses an expanded one. */
internal suspend fun toggleBottomSheet(bottomSheetState: BottomSheetState) {
    // The choice uses isExpanded at the moment the coroutine runs, so each tap launches its own
    // toggle based on the state it sees.
    if (bottomSheetState.isExpanded) {
        bottomSheetState.collapse()
    } else {
        bottomSheetState.expand()
    }
}
