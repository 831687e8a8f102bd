package io.gallero.sdk.ui.camera

/**
 * A view that follows the zoom level a finder overlay shows (1..100), e.g. to zoom the preview by
 * the same amount.
 */
interface UiZoomDelegate {
    fun setUiZoomLevel(zoomLevel: Float)
}
