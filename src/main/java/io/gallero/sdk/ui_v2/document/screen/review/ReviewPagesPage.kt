/*
 * Renders one pager slot by forwarding every argument unchanged to ReviewPagerPage, adding only a
 * modifier that makes the page fill the whole slot.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.persistence.fileio.FileIOProcessor

import kotlinx.coroutines.flow.SharedFlow

@Composable
internal fun PagerScope.ReviewPage(
    index: Int,
    pages: List<Page>,
    pagerState: PagerState,
    rotatePage: SharedFlow<Unit>,
    onUiAction: (ReviewUiAction) -> Unit,
    fileIOProcessor: () -> FileIOProcessor
) {
    // fileIOProcessor is handed over as a function rather than an instance, so ReviewPagerPage
    // decides whether and when to obtain the processor.
    ReviewPagerPage(
        Modifier.fillMaxSize(),
        index,
        pages,
        pagerState,
        rotatePage,
        onUiAction,
        fileIOProcessor
    )
}
