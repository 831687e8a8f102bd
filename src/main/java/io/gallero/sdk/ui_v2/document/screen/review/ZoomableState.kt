package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Creates a [ZoomableState] that is remembered across recompositions and restored via [ZoomableState.Saver].
 */
@Composable
internal fun rememberZoomableState(
        zoom: Float = 1f,
        maxZoom: Float = Float.MAX_VALUE,
        offsetX: Float = 0f,
        offsetY: Float = 0f
): ZoomableState {
    // Arguments only seed the first composition. Afterwards the remembered or restored state wins,
    // and later argument changes are ignored.
    return rememberSaveable(saver = ZoomableState.Saver) {
        ZoomableState(
                zoom,
                maxZoom,
                offsetX,
                offsetY
        )
    }
}
