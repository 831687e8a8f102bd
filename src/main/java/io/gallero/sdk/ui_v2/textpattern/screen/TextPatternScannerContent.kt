/*
 * Lays out the text pattern scanner screen as a full-size camera with a finder and a word-box
 * overlay, plus a top hint drawn over it. Layout sizes pass between the pieces through
 * MutableState values that the caller supplies. The top hint writes its measured height into
 * cameraHintSize once it is placed, and the finder's top padding reads that value, so the finder
 * moves down after the hint has been laid out. Frame handlers are registered only when the camera
 * reports it is ready and preview mode is off.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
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
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

/**
 * Composes the content of the text pattern scanner screen.
 */
@Suppress("FunctionName", "LongParameterList")
@Composable
internal fun TextPatternScannerContent(
    modifier: Modifier,
    paddingValues: PaddingValues,
    actionBarBottomPadding: MutableState<Dp>,
    bottomHintSize: MutableState<Dp>,
    config: TextPatternScannerScreenConfiguration,
    cameraHintSize: MutableState<Dp>,
    screenModel: BaseTextPatternViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    density: Density,
    bitmap: State<Bitmap?>
) {
    // BoxWithConstraints gives the two size helpers below access to the incoming constraints, and
    // this content recomposes when those constraints change.
    BoxWithConstraints(modifier = modifier) {
        // Both values are written before the camera is composed, so the finder padding below uses
        // the values from this pass. The finder's bottom padding adds three parts: this value,
        // Constants.Ui.actionBarHeight, and the larger of finderBaseInset and
        // minimumInsets.bottom. For example, if minimumInsets.bottom is below the base inset, the
        // base inset is used.
        actionBarBottomPadding.value = calculateActionBarBottomPadding()
        // FinderHintContent reads this value as the minimum height of the area under the finder.
        bottomHintSize.value = calculateBottomHintMinSize()

        // The camera is padded only at the end and bottom; the top inset reaches the finder
        // through its padding instead. Side minimum insets never go below 88.dp,
        // top and bottom never below Constants.Ui.finderBaseInset, and config values are read as
        // dp.
        GalleroComposeCamera(
            modifier = Modifier.fillMaxSize().padding(
                end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                bottom = paddingValues.calculateBottomPadding()
            ),
            finderConfiguration = config.viewFinder.toFinder(
                ratio = screenModel.aspectRatio,
                padding = PaddingValues(
                    start = maxOf(88.dp, config.viewFinder.minimumInsets.left.dp),
                    top = paddingValues.calculateTopPadding() + cameraHintSize.value +
                        maxOf(Constants.Ui.finderBaseInset, config.viewFinder.minimumInsets.top.dp),
                    end = maxOf(88.dp, config.viewFinder.minimumInsets.right.dp),
                    bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight +
                        maxOf(Constants.Ui.finderBaseInset, config.viewFinder.minimumInsets.bottom.dp)
                ),
            )?.copy(bottomContent = { FinderHintContent(size = bottomHintSize, config = config) }),
            viewModelProvider = remember(screenModel) { { screenModel } },
            backgroundColor = backgroundColor,
            cameraArOverlay = {
                TextPatternWordBoxesContent(
                    config = config,
                    viewModel = screenModel,
                    density = density,
                    state = bitmap
                )
            },
            onCameraReady = remember(previewMode, screenModel) {
                { cameraView: IGalleroCameraView ->
                    if (!previewMode) screenModel.registerFrameHandlers(cameraView)
                }
            }
        )
        // This Box is declared after the camera, so the hint is drawn on top of the preview. Its
        // top padding matches the top inset that the finder adds. safeContentArea receives true as
        // its first argument only when the top bar mode is HIDDEN.
        Box(
            modifier = Modifier.fillMaxSize().padding(top = paddingValues.calculateTopPadding()).safeContentArea(
                config.topBar.mode == TopBarMode.HIDDEN,
                false,
                false,
                false
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // The onPlaced callback converts the laid-out height from pixels to dp. For example,
            // 120 px at density 3 is stored as 40 dp. The lambda is remembered per density, so the
            // same callback is reused across recompositions. If the hint text wraps onto more
            // lines, the new height reaches the finder's top padding on the next composition.
            GalleroCameraHint(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 40.dp)
                    .align(Alignment.TopCenter)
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

/**
 * The user guidance under the finder, given at least [size] so that the finder keeps its place
 * while the text changes.
 */
@Composable
private fun FinderHintContent(size: MutableState<Dp>, config: TextPatternScannerScreenConfiguration) {
    // The minimum height keeps this area at least as tall as bottomHintSize, even when the hint is
    // hidden or shorter. For example, with a 60 dp minimum and a 40 dp hint, 20 dp stays empty
    // below the hint.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = size.value),
        contentAlignment = Alignment.TopCenter
    ) {
        // No modifier is passed here, so the hint takes its own size, and the Box pins it to the
        // top center.
        GalleroCameraHint(
            visible = config.finderViewUserGuidance.visible,
            background = config.finderViewUserGuidance.background,
            text = config.finderViewUserGuidance.title,
        )
    }
}
