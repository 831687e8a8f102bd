/*
 * Passes the measured layout size, in pixels, to the rotation state as the container size.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.layout.LayoutCoordinates

internal suspend fun updateOnePageContainerSize(state: PageReviewRotationState, layoutCoordinates: LayoutCoordinates) {
    state.setContainerViewSize(layoutCoordinates.size)
}
