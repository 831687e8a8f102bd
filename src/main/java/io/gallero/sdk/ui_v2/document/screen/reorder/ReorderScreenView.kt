/*
 * Renders a screen where document pages are reordered by drag and drop. The public composable
 * builds a top bar from the view model's configuration and collects its page list as state. It
 * passes that list and the move callback to a stateless layout: a guidance bar above a grid. The
 * grid's reorderable state reports each move through onPagePositionChanged, so the page order
 * lives in the view model and is only redrawn here. While a page is dragged, a second copy of it
 * is drawn above the grid and follows the drag offsets, and each cell shows the page image with an
 * optional formatted page number.
 */
package io.gallero.sdk.ui_v2.document.screen.reorder

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.components.reorderableVerticalGrid
import io.gallero.sdk.ui_v2.document.components.rememberLazyVerticalGridReorderableState
import io.gallero.sdk.ui_v2.document.configuration.ReorderPagesScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * The view for the screen where pages can be reordered by drag and drop.
 *
 * @param viewModel View model managing logic for this screen.
 * @param paddingValues Padding applied to the area with the listed pages.
 * @param onBack Called when the user navigates back with the top-bar back button.
 */
@Composable
fun ReorderScreenView(
    modifier: Modifier = Modifier,
    viewModel: ReorderViewModel,
    paddingValues: PaddingValues,
    onBack: () -> Unit = {},
) {
    // Remembered with no keys, so the color and the lambdas are captured once for as long as this
    // composition lives. The title and cancel lambdas still read the config each time they run,
    // but the background color is read only at first composition.
    val topBar = remember {
        GalleroLocalTopBar(
            title = { viewModel.config.topBarTitle },
            cancelButton = { viewModel.config.topBarBackButton },
            color = viewModel.topBarBackground,
            actions = {
                // Show top bar confirm button
                with(viewModel.config.topBarConfirmButton) {
                    // When the confirm button is hidden, the actions slot emits nothing, and the
                    // bar shows only the title and back button.
                    if (visible) {
                        // Resolved once and shared by both branches, so the icon and the text
                        // button announce the same description.
                        val accessibilityDesc = this.accessibilityDescription.textValue()
                        if (foreground.iconVisible) {
                            // Forces full content alpha for the icon, overriding any reduced alpha
                            // inherited from surrounding Material components.
                            CompositionLocalProvider(LocalContentAlpha provides 1f) {
                                TopBarConfirmIcon(
                                    accessibilityDesc = accessibilityDesc,
                                    viewModel,
                                )
                            }
                        } else {
                            GalleroButton(
                                modifier = Modifier.semantics {
                                    // The text button gets the same description and button role
                                    // set by hand, matching what the icon branch receives through
                                    // accessibilityDesc.
                                    contentDescription = accessibilityDesc
                                    role = Role.Button
                                },
                                config = this,
                                onClick = viewModel::confirm,
                                style = LocalGalleroTheme.current.typography.h3,
                            )
                        }
                    }
                }
            }
        )
    }

    // The top bar sits at the top, and the page area below it takes all remaining height through
    // weight(1f).
    Column(
        modifier = modifier.background(viewModel.config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopBar(
            config = topBar,
            goBack = onBack,
        )
        // Resolves to the private overload by its parameter names. collectAsState without an
        // initial value requires a StateFlow, and each new list it emits recomposes the grid in
        // its new order.
        ReorderScreenView(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(paddingValues),
            configuration = viewModel.config,
            list = viewModel.pages.collectAsState().value,
            onPagePositionChanged =  viewModel::onPagePositionChanged,
        )
    }
}

/**
 * Stateless variant that takes the list and callback directly, which lets the preview below render
 * it without a view model.
 */
@Composable
private fun ReorderScreenView(
    modifier: Modifier = Modifier,
    configuration: ReorderPagesScreenConfiguration,
    list: List<ReorderedPage>,
    onPagePositionChanged: (Int, Int) -> Unit,
) {
    Column(
        // Occupy full screen
        modifier = modifier
            .fillMaxSize()
            .background(configuration.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Guidance sits above the grid, and the Box below takes the remaining height, so the grid
        // never overlaps the hint.
        GuidanceBar(
            configuration = configuration.guidance
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // Zero padding here because the caller's padding is already applied to the modifier
            // passed in.
            DraggablePagesGrid(
                modifier = Modifier.fillMaxSize(),
                onPagePositionChanged = onPagePositionChanged,
                paddingValues = PaddingValues(0.dp),
                pageTextStyle = configuration.pageTextStyle,
                list = list,
            )
        }
    }
}

@Composable
private fun GuidanceBar(
    modifier: Modifier = Modifier,
    configuration: UserGuidanceConfiguration,
) {
    // Full width, at least 40dp tall, and square-cornered, so the hint reads as a strip across the
    // screen rather than a floating card.
    GalleroCameraHint(
        modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 40.dp),
        configuration.visible,
        configuration.background,
        configuration.title,
        shape = RectangleShape
    )
}

/**
 * Drives both the adaptive column count and each cell's minimum width. For example, 360dp of
 * usable width gives two 180dp columns, because 360 / 150 rounds down to 2 and the width is shared
 * equally.
 */
private val minCellWidth = 150.dp
private val maxCellWidth = 250.dp
/**
 * Half-transparent white drawn only behind the floating copy of the dragged page, so it stands out
 * from the cells below.
 */
private val draggedBgColor = Color.White.copy(alpha = 0.5f)

@Composable
private fun DraggablePagesGrid(
    modifier: Modifier = Modifier,
    onPagePositionChanged: (Int, Int) -> Unit,
    paddingValues: PaddingValues,
    pageTextStyle: StyledText,
    list: List<ReorderedPage>,
) {
    Box(
        modifier = modifier
    ) {
        // The state wraps the grid state and forwards each (from, to) move to the caller, which
        // must update the list for the new order to appear.
        val state = rememberLazyVerticalGridReorderableState(
            onMove = onPagePositionChanged,
        )
        // Main reorderable grid
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // The grid uses state.gridState, so the reorderable modifier and the grid agree on
            // which item is under the pointer.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minCellWidth),
                modifier = Modifier
                    .fillMaxSize()
                    .reorderableVerticalGrid(Unit, state),
                contentPadding = getSaveAreaPadding(
                ),
                state = state.gridState,
            ) {
                // Items are addressed by position only, and the dragged page stays in the grid as
                // a normal cell while its copy floats above.
                items(list.size) { i ->
                    PageReorderPreview(
                        isDragged = false,
                        text = pageTextStyle,
                        page = list[i],
                        index = i,
                    )
                }
            }

            // Use an independent view for the dragged page overlay
            state.draggedItem.value?.let { draggedItem ->
                val draggedPage = list[draggedItem.index]
                // The dragged item's size is in pixels, so it is converted to dp with the current
                // density so the overlay matches the cell exactly.
                val density = LocalDensity.current
                val width = with(density) { draggedItem.size.width.toDp() }
                val height = with(density) { draggedItem.size.height.toDp() }
                // Captured when the overlay first composes for a drag. When draggedItem becomes
                // null this block leaves composition, so the next drag captures a fresh start.
                // Example: start (100, 200) with drag offsets 30.7 and -15 gives (130, 185),
                // because toInt truncates.
                val initialOffset = remember { draggedItem.offset }

                // zIndex 1.2 is above the default 0 of the sibling grid, so the copy draws over
                // the cells.
                PageReorderPreview(
                    isDragged = true,
                    modifier = Modifier
                        .zIndex(1.2f)
                        .size(width, height)
                        .offset {
                            // Read inside the offset lambda during placement, so pointer movement
                            // moves the overlay without recomposing it.
                            IntOffset(
                                x = initialOffset.x + state.viewOffsetX.value.toInt(),
                                y = initialOffset.y + state.viewOffsetY.value.toInt(),
                            )
                        },
                    text = pageTextStyle,
                    page = draggedPage,
                    index = draggedItem.index,
                )
            }
        }
    }
}

/**
 * A single grid cell: a 3:4 card with the page image and an optional number label. It is merged
 * for accessibility, so it reads as one element announcing its 1-based position.
 */
@Composable
fun PageReorderPreview(
    modifier: Modifier = Modifier,
    text: StyledText,
    page: ReorderedPage,
    index: Int,
    isDragged: Boolean,
) {
    // clip comes before background, so the drag highlight follows the rounded shape. The 24dp
    // padding then insets the content. Example: a 180dp-wide cell is 240dp tall.
    Box(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                // Position is one-based for screen readers, so index 0 is announced as "1".
                contentDescription = "${index + 1}"
            }
            .aspectRatio(0.75f)
            .clip(MaterialTheme.shapes.medium)
            .background(if (isDragged) draggedBgColor else Color.Transparent)
            .padding(24.dp)
            .widthIn(minCellWidth, maxCellWidth),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val context = LocalContext.current

            // Loaded through the custom fetcher factory for the wrapped URI type. weight(1f) lets
            // the image take whatever height the label and spacers leave.
            AsyncImage(
                model = ImageRequest
                    .Builder(context)
                    .data(GalleroImageUri(page.imageUrl))
                    .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentScale = ContentScale.Fit,
            )
            // The configured text is used as a format pattern with the 1-based index. For example,
            // "Page %d" at index 2 renders "Page 3".
            if (text.visible) {
                Spacer(modifier = Modifier.height(6.dp))
                Box {
                    Text(
                        text = String.format(text.textValue(), index + 1),
                        color = text.color.colorOrPalette(),
                        style = MaterialTheme.typography.body1.withShadow(text.useShadow),
                    )
                }
            }
            // Always present, so the bottom gap stays even when the label is hidden.
            Spacer(modifier = Modifier.height(3.dp))
        }
    }
}


// -------------------------------------- Previews --------------------------------------------

@Composable
@Preview(
    device = "id:pixel_5",
    showBackground = true,
    showSystemUi = true
)
/**
 * Five pages share one image, and the move callback does nothing, so drags in the preview never
 * change the order.
 */
private fun ReorderScreenViewPreview() {
    val imgUrl = Uri.parse("https://blog-imprimerie-en-ligne.com/wp-content/uploads/2015/02/format-a4-a5-a6-dl-a3-a2-a1-a0.png")

    GalleroDocumentPreview {
        val configuration = ReorderPagesScreenConfiguration()
        val pages = listOf(
            ReorderedPage("0", imgUrl),
            ReorderedPage("1", imgUrl),
            ReorderedPage("2", imgUrl),
            ReorderedPage("3", imgUrl),
            ReorderedPage("4", imgUrl),
        )

        ReorderScreenView(
            configuration = configuration,
            list = pages,
            onPagePositionChanged = { _, _ -> },
        )
    }
}


@Composable
@Preview(
    device = "id:pixel_5",
    showBackground = true,
    showSystemUi = true
)
/**
 * Shows a single undragged cell with a visible black "Page %d" label, which renders as "Page 1".
 */
private fun PageReorderPreviewPreview() {
    val imgUrl = Uri.parse("https://blog-imprimerie-en-ligne.com/wp-content/uploads/2015/02/format-a4-a5-a6-dl-a3-a2-a1-a0.png")

    GalleroDocumentPreview {
        PageReorderPreview(
            text = StyledText(
                visible = true,
                text = "Page %d",
                color = GalleroColor(Color.Black)
            ),
            page = ReorderedPage(
                id = "1",
                imageUrl = imgUrl,
            ),
            index = 0,
            isDragged = false
        )
    }
}

// -------------------------------------- End Previews --------------------------------------------
