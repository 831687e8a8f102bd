/*
 * Stores the pager container's measured pixel size in the rotation state through
 * setContainerViewSize.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.layout.LayoutCoordinates

internal suspend fun updatePagerContainerSize(state: PageReviewRotationState, layoutCoordinates: LayoutCoordinates) {
    state.setContainerViewSize(layoutCoordinates.size)
}
