package io.gallero.sdk.ui_v2.creditcard.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

// Screen content: camera preview with the finder overlay and the top user guidance hint.
internal class BoxWithConstraintsContent(
    private var actionBarBottomPadding: MutableState<Dp>,
    private var bottomHintSize: MutableState<Dp>,
    private var config: CreditCardScannerScreenConfiguration,
    private var cameraHintSize: MutableState<Dp>,
    private var viewModel: BaseCreditCardViewModel,
    private var backgroundColor: Color,
    private var previewMode: Boolean,
    private var state: State<BaseCreditCardViewModel.CreditCardScanningState?>,
    private var context: Context,
    private var bitmap: State<Bitmap?>,
    private var density: Density
) : @Composable (
    PaddingValues
) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        BoxWithConstraints(Modifier) {
            // Written before the camera is composed because the finder reads it for its bottom
            // content padding.
            actionBarBottomPadding.value = calculateActionBarBottomPadding()
            // Set before toFinder reads it as the finder's bottom hint size.
            bottomHintSize.value = calculateBottomHintMinSize()
            // Only end and bottom padding shrink the preview; the top inset goes to the finder as
            // content padding instead. The finder's bottom padding adds the action bar height:
            // 16.dp of padding reserves 16.dp plus Constants.Ui.actionBarHeight. Frame handlers
            // are registered only outside preview mode, and the ready callback is rebuilt only
            // when previewMode or viewModel changes.
            GalleroComposeCamera(
                modifier =
                Modifier.fillMaxSize()
                    .padding(
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding()
                    ),
                viewModelProvider = { viewModel },
                backgroundColor = backgroundColor,
                finderConfiguration =
                    config.viewFinder.toFinder(
                        ratio = viewModel.aspectRatio,
                        // The finder keeps clear of the top bar and top hint above it and of the
                        // bottom hint and the action bar below it.
                        padding =
                            PaddingValues(
                                top = paddingValues.calculateTopPadding() + cameraHintSize.value,
                                bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight + bottomHintSize.value
                            ),
                        finderContent = { FinderPreviewContent(viewModel, config) },
                        topContent = { FinderProgressContent(viewModel, config)(it) },
                    )?.copy(bottomContent = { FinderHintContent(bottomHintSize, state, config) }),
                cameraArOverlay = {
                    CameraOverlayContent(
                        context = context,
                        bitmap = bitmap
                    )
                },
                onCameraReady = remember(previewMode, viewModel) {
                    { camera: IGalleroCameraView -> if (!previewMode) viewModel.registerFrameHandlers(camera) }
                })
            // Drawn after the camera, so the top hint overlays the preview. The safe-area flag is
            // set only when the top bar mode is HIDDEN.
            Box(
                modifier =
                Modifier.fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false),
                contentAlignment = Alignment.TopStart
            ) {
                // onPlaced copies the hint's measured height into cameraHintSize, which the finder
                // uses as its top hint size. For example, 120 px at density 3.0 becomes 40.dp. The
                // callback is remembered per density, so it is not recreated on every
                // recomposition.
                GalleroCameraHint(
                    modifier =
                    Modifier.fillMaxWidth().defaultMinSize(minHeight = 40.dp).align(Alignment.TopCenter)
                        .onPlaced(
                            remember(density) {
                                { coordinates: LayoutCoordinates ->
                                    cameraHintSize.value =
                                        with(density) { coordinates.size.height.toDp() }
                                }
                            }
                        ),
                    visible = config.topUserGuidance.visible,
                    background = config.topUserGuidance.background,
                    text = config.topUserGuidance.title,
                    shape = RoundedCornerShape(0.dp)
                )
            }
        }
    }

}

/**
 * What the finder shows inside itself: the example card while no card is being read yet, so the
 * user sees what to hold in the finder.
 */
@Composable
private fun FinderPreviewContent(viewModel: BaseCreditCardViewModel, config: CreditCardScannerScreenConfiguration) {
    val showCardLayout by viewModel.showCardLayout.collectAsState(false)
    if (showCardLayout) {
        CreditCardExampleLayout()
    }
}

/**
 * The user guidance under the finder for the current scanning state, given at least the minimum
 * height computed for the screen so that the finder keeps its place while the text changes.
 */
@Composable
private fun FinderHintContent(
    bottomHintSize: MutableState<Dp>,
    state: State<BaseCreditCardViewModel.CreditCardScanningState?>,
    config: CreditCardScannerScreenConfiguration,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = bottomHintSize.value),
        contentAlignment = Alignment.TopCenter
    ) {
        AnimatedContent(targetState = state.value, label = "userGuidance") { step ->
            step?.let { ScanStatusUserGuidanceContent(config)(this, it) }
        }
    }
}

/**
 * The frozen camera frame, faded in over the preview while a read card is presented.
 */
@Composable
private fun CameraOverlayContent(context: Context, bitmap: State<Bitmap?>) {
    val image = bitmap.value
    AnimatedVisibility(
        visible = image != null,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        image?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
