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
private fun TextPatternScannerContent(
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
    BoxWithConstraints(modifier = modifier) {
        // These states are written during BoxWithConstraints content composition and read by the
        // finder below, so they are refreshed before the camera is composed.
        actionBarBottomPadding.value = calculateActionBarBottomPadding()
        bottomHintSize.value = calculateBottomHintMinSize()

        // The camera is padded only at the end and bottom; the top inset reaches the finder
        // through actionBarWithMetricsPadding instead. Side minimum insets never go below 88.dp,
        // top and bottom never below Constants.Ui.finderBaseInset, and config values are read as
        // dp.
        GalleroComposeCamera(
            modifier = Modifier.fillMaxSize().padding(
                end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                bottom = paddingValues.calculateBottomPadding()
            ),
            viewFinder = config.viewFinder.toFinder(
                finderHintHeightPx = cameraHintSize.value,
                finderHintHeightBottomPx = bottomHintSize.value,
                finderAspectRatio = screenModel.aspectRatio,
                minimumInsets = PaddingValues(
                    start = maxOf(88.dp, config.viewFinder.minimumInsets.left.dp),
                    top = maxOf(Constants.Ui.finderBaseInset, config.viewFinder.minimumInsets.top.dp),
                    end = maxOf(88.dp, config.viewFinder.minimumInsets.right.dp),
                    bottom = maxOf(Constants.Ui.finderBaseInset, config.viewFinder.minimumInsets.bottom.dp)
                ),
                actionBarWithMetricsPadding = PaddingValues(
                    top = paddingValues.calculateTopPadding(),
                    bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight,
                ),
                finderHintContent = { FinderHintContent(size = bottomHintSize, config = config) }
            ),
            cameraViewModel = remember(screenModel) { { screenModel } },
            background = backgroundColor,
            overlay = {
                ScannerOverlayContent(
                    config = config,
                    screenModel = screenModel,
                    density = density,
                    bitmap = bitmap
                )
            },
            onCameraView = remember(previewMode, screenModel) {
                { cameraView: IGalleroCameraView ->
                    if (!previewMode) screenModel.registerFrameHandlers(cameraView)
                }
            }
        )
        // Composed after the camera, so the hint is drawn on top of it. Only the first
        // safeContentArea flag varies, with the top bar being hidden.
        Box(
            modifier = safeContentArea(
                Modifier.fillMaxSize().padding(top = paddingValues.calculateTopPadding()),
                config.topBar.mode == TopBarMode.HIDDEN,
                false,
                false,
                false
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // onPlaced writes the hint's placed height, converted to dp, into cameraHintSize. The
            // finder above reads that state, so it follows the real hint height (at least 40.dp
            // when shown) after each placement.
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
                title = config.topUserGuidance.title,
                shape = RoundedCornerShape(0.dp)
            )
        }
    }
}
