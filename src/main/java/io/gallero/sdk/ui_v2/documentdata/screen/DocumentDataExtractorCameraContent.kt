/*
 * Lays out the document data extractor's camera screen: the camera preview with its finder, the
 * guidance hint under the finder, a top hint over everything, and a frozen frame laid over the
 * preview. The class shares three mutable sizes with its caller. It writes the action bar padding
 * and the bottom hint size at the start of each composition, and it writes the top hint height
 * whenever that hint is placed. The finder's padding is built from all three. The private
 * composables fill the finder with progress, render the current state's guidance, and fade the
 * frozen bitmap in and out.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.DpRect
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
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

/**
 * Holds the screen's state, sizes and view model, so that invoke needs only the scaffold's
 * padding; the Dp states are passed in, so their values outlive one composition of invoke.
 */
internal class DocumentDataExtractorCameraContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val config: DocumentDataExtractorScreenConfiguration,
    private val topHintSize: MutableState<Dp>,
    private val viewModel: BaseDocumentDataExtractorViewModel,
    private val backgroundColor: Color,
    private val previewMode: Boolean,
    private val state: State<DocumentExtractionState>,
    private val context: Context,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) {

    /**
     * Only the bottom and end padding are applied to the camera itself, so the preview reaches up
     * under the top bar. The top padding is added to the finder and the top hint instead.
     */
    @Composable
    fun invoke(paddingValues: PaddingValues) {
        BoxWithConstraints {
            // These are set before GalleroComposeCamera so the finder setup below reads this
            // pass's action bar padding and bottom hint size.
            actionBarBottomPadding.value = calculateActionBarBottomPadding()
            bottomHintSize.value = calculateBottomHintMinSize()
            // Finder bottom inset, for example: with an action bar padding of 16dp and a bottom
            // hint of 40dp, it is 56dp plus Constants.Ui.actionBarHeight. If toFinder returns
            // null, the camera gets no finder configuration, and the bottom hint added by copy is
            // dropped too. The provider casts viewModel, so it must also be a
            // GalleroComposeCameraViewModel or the cast throws.
            GalleroComposeCamera(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        bottom = paddingValues.calculateBottomPadding(),
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current)
                    ),
                finderConfiguration = config.viewFinder.toFinder(
                    ratio = viewModel.aspectRatio,
                    // The finder keeps clear of the top bar and top hint above it and of the
                    // bottom hint and the action bar below it.
                    padding = PaddingValues(
                        top = paddingValues.calculateTopPadding() + topHintSize.value,
                        bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight + bottomHintSize.value
                    ),
                    finderContent = {
                        DocumentDataExtractorFinderContent(
                            viewModel = viewModel,
                            config = config
                        )
                    },
                )?.copy(bottomContent = {
                    DocumentDataExtractorFinderHint(
                        bottomHintSize, state, config
                    )
                }),
                viewModelProvider = { viewModel as GalleroComposeCameraViewModel },
                backgroundColor = backgroundColor,
                cameraArOverlay = {
                    DocumentDataExtractorCameraPreview(
                        context = context,
                        bitmap = bitmap,
                    )
                },
                onCameraReady = {
                    // Frame handlers are only attached to a real camera, not in preview mode
                    if (!previewMode) {
                        viewModel.registerFrameHandlers(it)
                    }
                }
            )
            // This box is drawn after the camera in the same BoxWithConstraints, so the top hint
            // sits over the preview. The first flag of safeContentArea is true only when the top
            // bar is hidden.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false),
                contentAlignment = Alignment.TopStart
            ) {
                // onPlaced stores the placed height, which the finder's top padding reads on the
                // next composition. The same value is also the hint's minimum height, so the hint
                // can grow but does not shrink: once it is placed at 56dp, a shorter text still
                // takes 56dp.
                GalleroCameraHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = topHintSize.value)
                        .align(Alignment.TopCenter)
                        .onPlaced { topHintSize.value = with(density) { it.size.height.toDp() } },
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
 * What the finder shows inside itself: the scanning progress running around its edge while a
 * document is being read.
 */
@Composable
private fun DocumentDataExtractorFinderContent(
    viewModel: BaseDocumentDataExtractorViewModel,
    config: DocumentDataExtractorScreenConfiguration,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The rectangle runs from the origin to the box's maximum width and height, so the
        // progress gets the finder's whole area.
        ScanningFinderProgress(viewModel, config, DpRect(0.dp, 0.dp, maxWidth, maxHeight))
    }
}

/**
 * The user guidance under the finder for the current extraction state, given at least the minimum
 * height computed for the screen so that the finder keeps its place while the text changes.
 */
@Composable
private fun DocumentDataExtractorFinderHint(
    bottomHintSize: MutableState<Dp>,
    state: State<DocumentExtractionState>,
    config: DocumentDataExtractorScreenConfiguration,
) {
    // The minimum height is the bottom hint size set at the start of invoke, so a shorter guidance
    // text leaves the finder's bottom inset unchanged.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = bottomHintSize.value),
        contentAlignment = Alignment.TopCenter
    ) {
        // A new state value swaps the guidance with AnimatedContent's default transition; an equal
        // state keeps the current content.
        AnimatedContent(targetState = state.value, label = "userGuidance") { step ->
            UserGuidance(step, config)
        }
    }
}

/**
 * The frozen camera frame, faded in over the preview while a read document is presented.
 */
@Composable
private fun DocumentDataExtractorCameraPreview(context: Context, bitmap: State<Bitmap?>) {
    // The bitmap is read once, so the visibility flag and the drawn image come from the same
    // value.
    val image = bitmap.value
    AnimatedVisibility(
        visible = image != null,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The null check is repeated here because visible being true does not narrow image inside
        // this lambda.
        image?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
