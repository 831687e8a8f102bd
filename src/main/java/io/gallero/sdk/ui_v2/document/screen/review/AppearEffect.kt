package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.MutableState

/**
 * Opens the zoom overlay: marks it appeared, which starts its move to the screen centre and the
 * background fade, and zooms the image to [appearScale] meanwhile.
 */
internal suspend fun appearEffect(
    appearedState: MutableState<Boolean>,
    zoomableState: ZoomableState,
    appearScale: Float,
) {
    appearedState.value = true
    zoomableState.animateScaleTo(appearScale)
}
