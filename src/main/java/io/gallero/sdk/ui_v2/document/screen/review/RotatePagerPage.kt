/*
 * Rotates whichever page the pager shows, using its index at call time.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.pager.PagerState

internal suspend fun rotatePagerPage(state: PageReviewRotationState, pagerState: PagerState) {
    state.rotate(pagerState.currentPage)
}
