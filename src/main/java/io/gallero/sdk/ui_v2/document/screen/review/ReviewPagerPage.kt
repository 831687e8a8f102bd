/*
 * Renders one page of the review pager from the page list and the pager's shared state. A per-page
 * rotation state holds the angle and scale that the image's graphics layer reads. A collector
 * feeds each rotate signal to rotatePagerPage along with the pager state. The container reports
 * its laid-out size into that same rotation state, and a pointer handler passes zoom taps up as UI
 * actions.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.components.sharedZoomImage
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * One page of the review pager: the page's preview image, which turns a quarter (and rescales to
 * fit) each time [rotatePage] emits while it is the pager's current page, and opens the zoom
 * overlay on a double tap. The image registers its bounds, so the overlay grows out of it.
 */
@Composable
internal fun ReviewPagerPage(
    modifier: Modifier,
    index: Int,
    pages: List<Page>,
    pagerState: PagerState,
    rotatePage: SharedFlow<Unit>,
    onUiAction: (ReviewUiAction) -> Unit,
    fileIOProcessor: () -> FileIOProcessor,
) {
    val page = pages[index]
    val scope = rememberCoroutineScope()
    // The state is keyed on the page, so it is rebuilt when a different page lands at this index.
    // The fileIOProcessor lambda is called only when that rebuild happens.
    val rotationState = remember(page) { PageReviewRotationState(scope, index, page, fileIOProcessor()) }

    // Keyed on the rotation state, the collector restarts for a new state and never drives one
    // that is out of date. Each emission calls rotatePagerPage with the pager state.
    LaunchedEffect(rotationState) {
        rotatePage.collect { rotatePagerPage(rotationState, pagerState) }
    }

    // onGloballyPositioned runs after every layout pass, and each size update is launched in the
    // composition's scope. pointerInput restarts its tap detector when onUiAction changes.
    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates -> scope.launch { updatePagerContainerSize(rotationState, coordinates) } }
            .pointerInput(onUiAction) { detectPageZoomTap(onUiAction) },
        contentAlignment = Alignment.Center,
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(GalleroImageUri(page.documentPreviewFileUri))
                .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                .build(),
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .sharedZoomImage(page.uuid)
                .graphicsLayer {
                    // These values are read inside the graphicsLayer block at draw time. Equal
                    // scaleX and scaleY keep the image's proportions while it is rotated.
                    rotationZ = rotationState.rotation.value
                    scaleX = rotationState.scale.value
                    scaleY = rotationState.scale.value
                },
            contentScale = ContentScale.Fit,
        )
    }
}
