/*
 * Rotates the single-page review state, suspending until rotate returns.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal suspend fun rotateOnePage(state: PageReviewRotationState) {
    state.rotate()
}
