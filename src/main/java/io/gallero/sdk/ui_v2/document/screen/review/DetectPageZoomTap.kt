/*
 * Turns each double tap inside the pointer input scope into a PageZoomClick action sent to the
 * caller.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectPageZoomTap(onUiAction: (ReviewUiAction) -> Unit) {
    // Only onDoubleTap is set, so single taps and long presses send nothing; this call suspends
    // while gesture detection runs.
    detectTapGestures(
        onDoubleTap = {
            onUiAction(ReviewUiAction.PageZoomClick)
        }
    )
}
