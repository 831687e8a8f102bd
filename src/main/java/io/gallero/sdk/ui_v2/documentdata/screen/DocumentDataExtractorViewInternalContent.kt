package io.gallero.sdk.ui_v2.documentdata.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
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
 * Draws the camera screen body. It writes actionBarBottomPadding, bottomHintSize and topHintSize,
 * so the caller sees the layout values computed here.
 */
internal class DocumentDataExtractorViewInternalContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val config: DocumentDataExtractorScreenConfiguration,
    private val topHintSize: MutableState<Dp>,
    private val viewModel: BaseDocumentDataExtractorViewModel,
    private val backgroundColor: Long,
    private val previewMode: Boolean,
    private val state: State<DocumentExtractionState>,
    private val context: Context,
    private val bitmap: State<Bitmap>,
    private val density: Density,
) {

    @Composable
    fun invoke(paddingValues: PaddingValues) {
        BoxWithConstraints {
            // These are set before GalleroComposeCamera so the finder setup below reads this
            // pass's action bar padding and bottom hint size.
            actionBarBottomPadding.value = calculateActionBarBottomPadding()
            bottomHintSize.value = calculateBottomHintMinSize()
            // The finder's bottom padding is the action bar padding plus its height, which keeps
            // the finder clear of the action bar.
            GalleroComposeCamera(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        bottom = paddingValues.calculateBottomPadding(),
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current)
                    ),
                viewFinderConfiguration = config.viewFinder.toFinder(
                    topHintSize = topHintSize.value,
                    bottomHintSize = bottomHintSize.value,
                    aspectRatio = viewModel.getAspectRatio(),
                    paddingValues = PaddingValues(
                        top = paddingValues.calculateTopPadding(),
                        bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight
                    ),
                    finderBoxContent = {
                        DocumentDataExtractorFinderContent(
                            viewModel = viewModel,
                            config = config
                        )
                    },
                    bottomMessageHint = {
                        DocumentDataExtractorFinderHint(
                            bottomHintSize, state, config
                        )
                    },
                    finderBottomContent = {},
                ),
                cameraViewModel = { viewModel as GalleroComposeCameraViewModel },
                backgroundColor = backgroundColor,
                cameraPreview = {
                    DocumentDataExtractorCameraPreview(
                        context = context,
                        bitmap = bitmap,
                    )
                },
                initListener = {
                    // Frame handlers are only attached to a real camera, not in preview mode
                    if (!previewMode) {
                        viewModel.registerFrameHandlers(it)
                    }
                }
            )
            // Declared after the camera, so this Box stacks over it. Only top padding is applied,
            // and the first safeContentArea flag is set only when the top bar is hidden.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .safeContentArea(config.topBar.mode == TopBarMode.HIDDEN, false, false, false),
                contentAlignment = Alignment.TopStart
            ) {
                // onPlaced stores the hint's measured height in dp, and toFinder reads it as
                // topHintSize. For example, 120 px at density 3 gives 40.dp. The stored value is
                // also the minimum height, so the hint never shrinks below its last measured size.
                GalleroCameraHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = topHintSize.value)
                        .align(Alignment.TopCenter)
                        .onPlaced { topHintSize.value = density.toDp(it.size.height) },
                    isVisible = config.topUserGuidance.visible,
                    backgroundColor = config.topUserGuidance.background,
                    text = config.topUserGuidance.title,
                    shape = RoundedCornerShape(0.dp)
                )
            }
        }
    }

}
