/*
 * Drives the document review screen: the view sends ReviewUiAction values through onUiAction into
 * a shared flow, which is passed through throttleFirst with a 300 ms window and then dispatched to
 * one handler per action. Most handlers pass the current page's uuid to scanSession, which owns
 * the document, navigation, dialogs and progress state. The page list comes from the session's
 * document flow, while the selected index and the zoomed page are held here and feed the derived
 * visibility flows. Rotation does its page change on backgroundDispatcher, bracketed by
 * showProgress and hideProgress.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

class ReviewViewModel(
    val config: ReviewScreenConfiguration,
    val pagesLimit: Int,
    val scanSession: IReviewViewModel,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    val backgroundDispatcher: CoroutineContext,
    val fileIOProcessor: FileIOProcessor,
    arguments: Bundle
) : ViewModel() {
    private val uiActions = MutableSharedFlow<ReviewUiAction>()
    /**
     * Optional id of the page to open on, read from the screen arguments; null means no page was
     * requested.
     */
    private val pageId = arguments.getString("pageIdArg")
    val zoomedPage = MutableStateFlow<Page?>(null)
    val pages: StateFlow<List<Page>> = scanSession.document.pagesFlow

    /**
     * Needs a page at currentPageIndex, so it throws if the index is outside the current list, for
     * example when the list is empty.
     */
    private val currentPage
        get() = pages.value[currentPageIndex.value]

    /**
     * Must stay below pageId and pages, because getInitialPageIndex reads both while this property
     * is being initialised.
     */
    val currentPageIndex: MutableStateFlow<Int> = MutableStateFlow(getInitialPageIndex())

    // The pager is shown only while no page is zoomed
    val pagerVisible: StateFlow<Boolean> = zoomedPage.map { it == null }.stateIn(
        viewModelScope, SharingStarted.Eagerly,
        initialValue = true
    )

    /**
     * Shown only when nothing is zoomed, there are at least two pages and pagesLimit is above 1.
     * For example, 3 pages with pagesLimit 1 gives false.
     */
    val moreButtonVisible: StateFlow<Boolean> =
        combine(zoomedPage.map { it == null }, pages.map { it.size > 1 }) { notZoomed, multiplePages ->
            notZoomed && multiplePages && pagesLimit > 1
        }.stateIn(viewModelScope, SharingStarted.Eagerly, getPagesCount().value > 1)

    val progressShowing = scanSession.progressShowing

    val rotatePageOnView = MutableSharedFlow<Unit>()

    init {
        // Collection starts at construction, so actions emitted from then on reach a subscriber.
        uiActions.throttleFirst(300L).onEach { action ->
            when (action) {
                ReviewUiAction.AddClick -> onAddClicked()
                ReviewUiAction.RetakeClick -> onRetakeClicked()
                ReviewUiAction.CroppingClick -> onCroppingClicked()
                ReviewUiAction.RotateClick -> onRotateClicked()
                ReviewUiAction.DeleteClick -> onDeleteClicked()
                ReviewUiAction.SubmitClick -> onSubmitClicked()
                ReviewUiAction.GoPreviousPage -> onGoLeftPage()
                ReviewUiAction.GoNextPage -> onGoRightPage()
                ReviewUiAction.PageZoomClick -> onPageZoomClicked()
                ReviewUiAction.ZoomCloseClick -> onZoomCloseClicked()
                ReviewUiAction.ToolbarMoreMenuDeleteAll -> scanSession.reviewShowDeleteAllDialog()
                ReviewUiAction.ToolbarMoreMenuReorder -> scanSession.reviewNavigateReorder()
                ReviewUiAction.GoBack -> goBack()
                is ReviewUiAction.CurrentPageChanged -> {
                    currentPageIndex.value = action.index
                }
            }
        }.launchIn(viewModelScope)
    }

    fun getPagesCount(): StateFlow<Int> =
        pages.map { it.size }.stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = scanSession.document.pages.size)

    fun onUiAction(action: ReviewUiAction) {
        // emit is a suspend call, so it runs in a coroutine and the view's call returns at once.
        viewModelScope.launch {
            uiActions.emit(action)
        }
    }

    /**
     * Back first closes an open zoom; only a back press without a zoomed page is forwarded to the
     * session.
     */
    private fun goBack() {
        if (zoomedPage.value == null) {
            scanSession.goBack()
        } else {
            zoomedPage.value = null
        }
    }

    private fun onGoLeftPage() {
        // Clamped at 0, so going left from the first page keeps index 0.
        currentPageIndex.value = (currentPageIndex.value - 1).coerceAtLeast(0)
    }

    private fun onGoRightPage() {
        // Clamped at the last index: with 4 pages, going right from index 3 stays at 3.
        currentPageIndex.value = (currentPageIndex.value + 1).coerceAtMost(pages.value.lastIndex)
    }

    private fun onPageZoomClicked() {
        zoomedPage.value = currentPage
    }

    private fun onZoomCloseClicked() {
        zoomedPage.value = null
    }

    private suspend fun onAddClicked() {
        scanSession.reviewAddPage(currentPage.uuid)
    }

    private suspend fun onRetakeClicked() {
        scanSession.reviewRetakePage(currentPage.uuid)
    }

    private suspend fun onCroppingClicked() {
        scanSession.reviewNavigatePageCrop(currentPage.uuid)
    }

    /**
     * Sets the page's rotation to CLOCKWISE_90 on the background dispatcher. Afterwards
     * rotatePageOnView tells the view to redraw, the session preview is refreshed and the progress
     * indicator is hidden.
     */
    private suspend fun onRotateClicked() {
        scanSession.showProgress(ProgressType.ReviewRotate)
        withContext(backgroundDispatcher) {
            val doc = scanSession.document
            val pages = doc.pages
            val page = pages[currentPageIndex.value]
            page.rotation = ImageRotation.CLOCKWISE_90
        }
        rotatePageOnView.emit(Unit)
        scanSession.updateCurrentPreview()
        scanSession.hideProgress()
    }

    private suspend fun onDeleteClicked() {
        scanSession.reviewShowDeletePageDialog(currentPage.uuid)
    }

    private suspend fun onSubmitClicked() {
        scanSession.reviewSubmitDocument()
    }

    /**
     * A matching pageId selects that page, and an unknown id falls back to 0. Without an id,
     * showLastPageWhenAdding with more than one page selects the last one, so 4 pages give index
     * 3. Every other case starts at 0.
     */
    private fun getInitialPageIndex(): Int {
        return if (pageId != null) {
            pages.value.indexOfFirst { it.uuid == pageId }.takeIf { it != -1 } ?: 0
        } else if (config.showLastPageWhenAdding && pages.value.size > 1) {
            pages.value.lastIndex
        } else 0
    }
}
