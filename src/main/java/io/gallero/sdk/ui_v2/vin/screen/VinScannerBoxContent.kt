/*
 * Lays out the VIN scanner screen: a full-size camera preview with a configured finder and
 * word-box overlay, plus a top guidance hint drawn over it. Sizes travel between the parts through
 * caller-owned MutableState values. The hint's measured height is stored in cameraHintSize, and
 * the two computed paddings are stored in actionBarBottomPadding and bottomHintSize. The finder
 * padding and the bottom hint then read these values. The top hint height is only known after
 * placement, so the finder picks up a changed value on a later recomposition.
 */
package io.gallero.sdk.ui_v2.vin.screen

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration

@Composable
@Suppress("LongParameterList", "LongMethod", "CyclomaticComplexMethod")
internal fun BoxWithConstraintsScope.VinScannerBoxContent(
    paddingValues: PaddingValues,
    actionBarBottomPadding: MutableState<Dp>,
    bottomHintSize: MutableState<Dp>,
    config: VinScannerScreenConfiguration,
    cameraHintSize: MutableState<Dp>,
    viewModel: BaseVinViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    density: Density,
    bitmap: androidx.compose.runtime.State<Bitmap?>
) {
    // Written on every recomposition, before the camera reads them, so the finder padding and
    // bottom hint in this same pass use the fresh values.
    actionBarBottomPadding.value = calculateActionBarBottomPadding()
    bottomHintSize.value = calculateBottomHintMinSize()

    // Worked padding example: with minimumInsets.left = 100, start is max(88dp, 100dp) = 100dp;
    // with left = 40 it stays 88dp. If toFinder yields null, the ?.copy is skipped and no finder
    // or bottom hint is passed.
    GalleroComposeCamera(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                end = paddingValues.calculateEndPadding(layoutDirection = LocalLayoutDirection.current),
                bottom = paddingValues.calculateBottomPadding()
            ),
        finderConfiguration = config.viewFinder.toFinder(
            ratio = viewModel.aspectRatio,
            // horizontal insets never go below 88.dp, vertical ones below the base finder inset;
            // the finder also keeps clear of the top bar and top hint above it and of the action
            // bar below it
            padding = PaddingValues(
                start = 88.dp.coerceAtLeast(config.viewFinder.minimumInsets.left.dp),
                top = paddingValues.calculateTopPadding() + cameraHintSize.value +
                    Constants.Ui.finderBaseInset.coerceAtLeast(config.viewFinder.minimumInsets.top.dp),
                end = 88.dp.coerceAtLeast(config.viewFinder.minimumInsets.right.dp),
                bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight +
                    Constants.Ui.finderBaseInset.coerceAtLeast(
                        config.viewFinder.minimumInsets.bottom.dp
                    )
            ),
        )?.copy(bottomContent = {
            VinScannerFinderBottomHint(
                minHeight = bottomHintSize.value,
                config = config
            )
        }),
        viewModelProvider = { viewModel },
        backgroundColor = backgroundColor,
        // The word boxes of the latest results and, while a VIN is presented, the frozen frame.
        cameraArOverlay = {
            remember(config, viewModel, density, bitmap) {
                // VinScannerWordBoxesContent returns a composable lambda. remember keeps it across
                // recompositions and rebuilds it only when one of the four keys changes, and the
                // trailing () invokes it in place.
                VinScannerWordBoxesContent(config, viewModel, density, bitmap)
            }()
        },
        onCameraReady = {
            if (!previewMode) {
                // In preview mode the camera shows, but the view model gets no frame handlers from
                // it.
                viewModel.registerFrameHandlers(it)
            }
        }
    )

    // Declared after the camera in the same box scope, so it draws on top of the preview.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = paddingValues.calculateTopPadding())
            .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false)
    ) {
        // Stores the placed height in Dp for the finder's top padding; for example, 120 px at
        // density 3 gives 40dp.
        GalleroCameraHint(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 40.dp)
                .align(Alignment.TopCenter)
                .onPlaced { cameraHintSize.value = with(density) { it.size.height.toDp() } },
            visible = config.topUserGuidance.visible,
            background = config.topUserGuidance.background,
            text = config.topUserGuidance.title,
            shape = RoundedCornerShape(0.dp),
        )
    }
}

/**
 * The user guidance under the finder, given at least [minHeight] so that the finder keeps its
 * place while the text changes.
 */
@Composable
private fun VinScannerFinderBottomHint(minHeight: Dp, config: VinScannerScreenConfiguration) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = minHeight),
        contentAlignment = Alignment.TopCenter
    ) {
        // Anchored to the top of the minimum-height box, so a shorter text leaves empty space
        // below rather than shifting the finder.
        GalleroCameraHint(
            visible = config.finderViewUserGuidance.visible,
            background = config.finderViewUserGuidance.background,
            text = config.finderViewUserGuidance.title,
        )
    }
}
