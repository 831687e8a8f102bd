/*
 * Lays out the MRZ scanning screen inside a constraints-aware box: a full-screen camera with a
 * finder, an optional bitmap overlay on the preview, and a top guidance hint drawn over it. The
 * class and its two helpers share three Dp states that size the finder. The action bar padding and
 * bottom hint height are recomputed from the constraints on each call, and the top hint height is
 * written back once that hint is placed. Because the finder padding reads these states, a newly
 * measured hint height recomposes the camera and moves the finder. Frame handlers are attached to
 * the view model only after the camera reports ready, and only outside preview mode.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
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
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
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
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

/**
 * Holds the screen's dependencies and the caller-owned size states, so a single instance can be
 * called with each new constraints scope; it writes those states but does not create them.
 */
internal class MrzScannerBoxContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val paddingValues: PaddingValues,
    private val config: MrzScannerScreenConfiguration,
    private val topHintSize: MutableState<Dp>,
    private val viewModel: BaseMrzViewModel,
    private val backgroundColor: Color,
    private val previewMode: Boolean,
    private val context: Context,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) {
    /**
     * Being an operator, the instance is called like a function, e.g. content(this) inside
     * BoxWithConstraints.
     */
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // These are set before the camera composes, so the finder padding built below uses sizes
        // derived from the current constraints.
        actionBarBottomPadding.value = scope.calculateActionBarBottomPadding()
        bottomHintSize.value = scope.calculateBottomHintMinSize()
        // Only the end and bottom insets pad the camera; the top inset goes into the finder
        // padding instead. If toFinder returns null, the safe call skips copy, so there is neither
        // a finder nor a bottom hint.
        GalleroComposeCamera(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                    bottom = paddingValues.calculateBottomPadding()
                ),
            viewModelProvider = { viewModel },
            backgroundColor = backgroundColor,
            finderConfiguration = config.viewFinder.toFinder(
                // The finder keeps clear of the top hint above it and of its bottom hint below it.
                padding = PaddingValues(
                    top = paddingValues.calculateTopPadding() + topHintSize.value,
                    bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight + bottomHintSize.value,
                ),
                ratio = viewModel.aspectRatio,
                finderContent = { MrzScannerSecondaryContent(config) },
            )?.copy(bottomContent = { MrzScannerBottomHint(bottomHintSize, config) }),
            cameraArOverlay = {
                        // Reading the bitmap here lets the overlay recompose when it changes; null
                        // hides the overlay with a fade.
                        val image = bitmap.value
                        AnimatedVisibility(
                            visible = image != null,
                            modifier = Modifier.fillMaxSize(),
                            enter = fadeIn(),
                            exit = fadeOut(),
                        ) {
                            // The image is nullable in this scope, so it is checked again before
                            // converting.
                            image?.asImageBitmap()?.let {
                                Image(
                                    bitmap = it,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        }
            },
            onCameraReady = { galleroCameraView ->
                if (!previewMode) {
                    // In preview mode the camera still shows, but no frame handlers are
                    // registered, so frames are not processed.
                    viewModel.registerFrameHandlers(galleroCameraView)
                }
            },
        )
        // Composed after the camera, so this layer is drawn over it; the safe content area adds
        // only a top inset, and only when the top bar is hidden.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding())
                .safeContentArea(
                    top = config.topBar.mode == TopBarMode.HIDDEN,
                    bottom = false,
                    start = false,
                    end = false
                ),
            contentAlignment = Alignment.TopStart
        )
        {
            // Square corners and a 40 dp minimum height; its real height feeds topHintSize.
            GalleroCameraHint(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 40.dp)
                    .align(Alignment.TopCenter)
                    .onPlaced {
                        // Remember the measured hint height so the finder can be laid out below it
                        val size = it.size
                        // Converts pixels to Dp with the screen density; for example, 120 px at
                        // density 3 gives 40 dp, which is added to the finder's top padding.
                        topHintSize.value = with(density) { size.height.toDp() }
                    },
                visible = config.topUserGuidance.visible,
                background = config.topUserGuidance.background,
                text = config.topUserGuidance.title,
                shape = RoundedCornerShape(0.dp)
            )
        }
    }
}

/**
 * The user guidance below the finder, given at least the minimum height computed for the screen so
 * that the finder above it keeps its place while the text changes.
 */
@Composable
private fun MrzScannerBottomHint(bottomHintSize: MutableState<Dp>, config: MrzScannerScreenConfiguration) {
    // This box holds the minimum height that the finder reserves below itself, and it keeps the
    // hint at the top of that space.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = bottomHintSize.value),
        contentAlignment = Alignment.TopCenter
    ) {
        // Uses the finder-view guidance settings, not the top guidance ones.
        GalleroCameraHint(
            visible = config.finderViewUserGuidance.visible,
            background = config.finderViewUserGuidance.background,
            text = config.finderViewUserGuidance.title,
        )
    }
}

/**
 * What the finder shows inside itself: the example MRZ lines of the configured layout preset, so
 * the user sees which text to aim at.
 */
@Composable
private fun MrzScannerSecondaryContent(config: MrzScannerScreenConfiguration) {
    // Passes only the example overlay setting from the configuration.
    MrzExampleLayout(config.mrzExampleOverlay)
}
