/*
 * Renders the review screen from the view model's flows, which are collected as Compose state, and
 * sends every interaction back as a ReviewUiAction through one remembered callback. Two effects
 * keep the pager's page and the view model's index in step. A navigation listener closes the zoom
 * overlay once the route leaves review. The top bar's configuration is built once per view model.
 * The zoom overlay is drawn last inside the root Box, on top of the whole column.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar

/**
 * The review screen: the document's pages in a pager with a page counter, buttons to the previous
 * and next page and a zoom button, the top bar with its "more" menu (reorder, delete all) and the
 * bottom bar with the page actions and submit. Every user action goes to the view model as a
 * [ReviewUiAction]; while a progress is shown the actions are disabled. Leaving the review
 * destination in [navController] closes the zoom overlay.
 */
@Composable
internal fun ReviewScreenView(
    modifier: Modifier = Modifier,
    reviewViewModel: () -> ReviewViewModel,
    navController: () -> NavHostController,
) {
    val viewModel = reviewViewModel()
    val config = viewModel.config
    val pages by viewModel.pages.collectAsState()
    val currentPageIndex by viewModel.currentPageIndex.collectAsState()
    val zoomedPage by viewModel.zoomedPage.collectAsState()
    val pagerVisible by viewModel.pagerVisible.collectAsState()
    val moreButtonVisible by viewModel.moreButtonVisible.collectAsState()
    val progress by viewModel.progressShowing.collectAsState()
    // Remembered per view model, the same callback instance survives recomposition. Effects and
    // pointer handlers keyed on it therefore do not restart.
    val onUiAction = remember(viewModel) { reviewUiActionReference(viewModel) }

    // The pager and the view model follow each other's current page.
    val pagerState = rememberPagerState(initialPage = currentPageIndex) { pages.size }
    // Keyed on pagerState, this collector starts once. snapshotFlow emits the current page at
    // start and then only when it changes, so a swipe from page 2 to page 3 sends a single
    // CurrentPageChanged(3).
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { onUiAction(ReviewUiAction.CurrentPageChanged(it)) }
    }
    // Runs again each time the view model's index changes. The range check skips an index that
    // falls outside the current list. The inequality check skips the animation when the change
    // came from the pager itself.
    LaunchedEffect(currentPageIndex) {
        if (currentPageIndex in pages.indices && pagerState.currentPage != currentPageIndex) {
            pagerState.animateScrollToPage(currentPageIndex)
        }
    }

    val controller = navController()
    // Keyed on the controller, so the listener is added once per controller.
    DisposableEffect(controller) {
        // Any destination whose route does not start with "review" closes the zoom, and so does a
        // destination with a null route, because null != true.
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            if (destination.route?.startsWith("review") != true) {
                onUiAction(ReviewUiAction.ZoomCloseClick)
            }
        }
        controller.addOnDestinationChangedListener(listener)
        // A DisposableEffect must end with its dispose result, which is built here from the
        // controller and the listener.
        ReviewPagerPageNavDisposable(controller, listener)
    }

    // Holds the more button's size in pixels; it is passed to the button and read for the menu's
    // offset. It is int state, so a change recomposes whatever reads it.
    val moreButtonSize = remember { mutableIntStateOf(0) }
    // Shared by the more button and the drop-down menu, which uses it as its expanded flag.
    val menuShown = remember { mutableStateOf(false) }
    // Although the bar is remembered, moreButtonVisible is a delegated State read inside the
    // actions lambda, so visibility changes still reach the bar. The title and back button are
    // read through lambdas when the bar draws.
    val topBar = remember(viewModel) {
        GalleroLocalTopBar(
            title = { config.topBarTitle },
            cancelButton = { config.topBarBackButton },
            cancelButtonIcon = { reviewTopBarBackIcon() },
            color = viewModel.topBarBackground,
            actions = {
                AnimatedVisibility(visible = moreButtonVisible) {
                    // The call returns a composable function, which is invoked here with the
                    // AnimatedVisibility scope as its argument.
                    GalleroLocalTopBarMoreButton(viewModel, moreButtonSize, menuShown)(this)
                }
                // Opens over the button, shifted up by the button's measured height.
                ReviewDropDownMenu(
                    config = config.morePopup,
                    offset = Offset(0f, -moreButtonSize.intValue.toFloat()),
                    expanded = menuShown,
                    onUiAction = onUiAction,
                )
            }
        )
    }

    Box(modifier = modifier.background(config.backgroundColor.colorOrPalette())) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The back button is hidden whenever a progress is showing.
            TopBar(
                config = topBar,
                showGoBack = progress == null,
                goBack = { onUiAction(ReviewUiAction.GoBack) },
            )
            // weight(1f) gives this Box all the height that the top and bottom bars leave.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // Hidden, not removed, while a page is zoomed, so the pager keeps its position.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(if (pagerVisible) 1f else 0f),
                    userScrollEnabled = progress == null,
                ) { index ->
                    ReviewPage(index, pages, pagerState, viewModel.rotatePageOnView, onUiAction) { viewModel.fileIOProcessor }
                }
                // The zoom button shows only when the pager is visible and the configuration
                // enables it.
                if (pagerVisible && config.zoomButton.visible) {
                    ZoomButton(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                            .size(48.dp),
                        config = config.zoomButton,
                        onZoom = { onUiAction(ReviewUiAction.PageZoomClick) },
                        visible = pagerVisible,
                    )
                }
                // The row lies over the bottom edge of the pager area, not below it.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The previous button is visible only from index 1 onward and is disabled
                    // while a progress shows.
                    PageSideButton(
                        modifier = Modifier.size(44.dp),
                        iconStyle = config.switchPreviousPageButton,
                        iconDrawableRes = R.drawable.ic_review_go_previous_page,
                        visible = pagerVisible && currentPageIndex > 0,
                        isEnabled = progress == null,
                        onClick = { onUiAction(ReviewUiAction.GoPreviousPage) },
                    )
                    // The weighted Box takes the width the two 44dp side buttons leave, keeping
                    // the counter centred between them.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        // An empty page list shows no counter.
                        if (config.pageCounter.visible && pages.isNotEmpty()) {
                            PageCounter(config = config.pageCounter, state = pagerState, pageCount = pages.size)
                        }
                    }
                    // With 5 pages, lastIndex is 4, so the next button is visible for indices 0
                    // through 3 only.
                    PageSideButton(
                        modifier = Modifier.size(44.dp),
                        iconStyle = config.switchNextPageButton,
                        iconDrawableRes = R.drawable.ic_review_go_next_page,
                        visible = pagerVisible && currentPageIndex < pages.lastIndex,
                        isEnabled = progress == null,
                        onClick = { onUiAction(ReviewUiAction.GoNextPage) },
                    )
                }
            }
            // Add stays enabled while the document holds fewer pages than the limit.
            ReviewBottomBar(
                config = config.bottomBar,
                bottomBarBackground = viewModel.bottomBarBackground,
                onUiAction = onUiAction,
                type = progress,
                pageIndex = pages.size,
                pageCount = viewModel.pagesLimit,
            )
        }
        // A non-null zoomedPage opens the overlay with that page's uuid and preview uri. A close
        // tap goes back as ZoomCloseClick, the same action the navigation listener sends.
        zoomedPage?.let { page ->
            ReviewZoomedPageView(
                modifier = Modifier.fillMaxSize(),
                config = config.zoomOverlay,
                pageData = ZoomablePage(page.uuid, page.documentPreviewFileUri),
                onClose = { onUiAction(ReviewUiAction.ZoomCloseClick) },
            )
        }
    }
}
