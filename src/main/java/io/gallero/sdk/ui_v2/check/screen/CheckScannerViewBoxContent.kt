/*
 * Lays out the check scanner screen: a full-size camera with a finder and an image overlay, plus a
 * guidance hint laid over the top of the camera. The pieces share their sizes through
 * MutableState<Dp> values. The action bar padding and the bottom hint's minimum height come from
 * this box's constraints on each pass. The top hint's height is only known after it is placed, so
 * a change to it reaches the finder's padding on a later composition. Below the finder, the hint
 * animates between guidance texts for each scanning state.
 */
package io.gallero.sdk.ui_v2.check.screen

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder

/**
 * Besides reading actionBarBottomPadding, topHintSize and bottomHintSize, this composable also
 * writes them, so the caller's states always hold the latest computed or measured values.
 */
@Composable
internal fun CheckScannerViewBoxContent(
    paddingValues: PaddingValues,
    actionBarBottomPadding: MutableState<Dp>,
    config: CheckScannerScreenConfiguration,
    viewModel: BaseCheckScannerViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    bitmap: State<Bitmap?>,
    topHintSize: MutableState<Dp>,
    bottomHintSize: MutableState<Dp>,
    densityValue: Density,
    context: Context,
    state: State<BaseCheckScannerViewModel.CheckScanningState>
) {
    // BoxWithConstraints exposes the constraints that the two calculate functions receive as this.
    BoxWithConstraints(modifier = Modifier) {
        // Both sizes are written before GalleroComposeCamera below reads them, so the finder's
        // padding uses this pass's constraints.
        actionBarBottomPadding.value = calculateActionBarBottomPadding(this)
        bottomHintSize.value = calculateBottomHintMinSize(this)

        // Only the end and bottom padding are applied here, so the preview also runs under the top
        // bar area. The finder is pushed down instead through its own top padding. For example,
        // 56dp of top padding plus a 40dp top hint gives a finder top of 96dp. If toFinder returns
        // null, the ?.copy is skipped, so there is no finder configuration and no bottom hint.
        GalleroComposeCamera(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                    bottom = paddingValues.calculateBottomPadding()
                ),
            viewModelProvider = { viewModel },
            backgroundColor = backgroundColor,
            finderConfiguration =
                config.viewFinder
                    .toFinder(
                        ratio = viewModel.aspectRatio,
                        // The finder keeps clear of the top bar and top hint above it and of the
                        // bottom hint and the action bar below it.
                        padding = PaddingValues(
                            top = paddingValues.calculateTopPadding() + topHintSize.value,
                            bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight + bottomHintSize.value
                        ),
                        // The scanning progress runs around the finder's edge, above everything.
                        topContent = { finder ->
                            CheckScannerProgressContent(viewModel = viewModel, config = config)(finder)
                        }
                    )?.copy(bottomContent = {
                        CheckFinderBottomHint(
                            bottomHintSize = bottomHintSize,
                            state = state,
                            config = config
                        )
                    }),
            cameraArOverlay = {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { ImageView(context) },
                    update = { it.setImageBitmap(bitmap.value) }
                )
            },
            onCameraReady = { camera ->
                // frame handlers are only attached to a real camera, not in preview mode
                if (!previewMode) {
                    viewModel.registerFrameHandlers(camera)
                }
            }
        )
        
        // Declared after the camera, this box draws above it. Top safe-area handling is asked for
        // only when the top bar mode is HIDDEN; the other edges are left alone.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = paddingValues.calculateTopPadding(),
                )
                .safeContentArea(
                    top = config.topBar.mode == TopBarMode.HIDDEN,
                    bottom = false,
                    start = false,
                    end = false,
                ),
                contentAlignment = Alignment.TopStart
        ) {
            // The hint spans the full width, is at least 40dp tall and has square corners. Its
            // visibility and background are passed by position from the top guidance config.
            GalleroCameraHint(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 40.dp)
                    .align(Alignment.TopCenter)
                    .onPlaced {
                        // onPlaced reports the size in pixels, which are converted to dp with the
                        // given density. For example, 120px at density 3 gives 40dp. The value is
                        // written again on every placement.
                        val height = it.size.height
                        with(densityValue) {
                            topHintSize.value = height.toDp()
                        }
                    },
                config.topUserGuidance.visible,
                config.topUserGuidance.background,
                text = config.topUserGuidance.title,
                shape = RoundedCornerShape(0.dp),
            )
        
        }
    }
}

/**
 * The user guidance under the finder for the current scanning state, given at least the minimum
 * height computed for the screen so that the finder keeps its place while the text changes.
 */
@Composable
private fun CheckFinderBottomHint(
    bottomHintSize: MutableState<Dp>,
    state: State<BaseCheckScannerViewModel.CheckScanningState>,
    config: CheckScannerScreenConfiguration,
) {
    // The minimum height comes from the constraints rather than from the text, so longer guidance
    // can make this box taller but shorter guidance cannot make it shrink.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = bottomHintSize.value),
        contentAlignment = Alignment.TopCenter
    ) {
        // AnimatedContent is keyed on the current scanning state, so each state change animates
        // out the old guidance and in the new. The builder returned for config is called with the
        // animation scope and the state.
        AnimatedContent(targetState = state.value, label = "userGuidance") { step ->
            CheckScannerGuidanceContent(config)(this, step)
        }
    }
}
