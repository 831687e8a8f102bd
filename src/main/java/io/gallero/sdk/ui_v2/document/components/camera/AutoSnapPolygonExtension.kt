package io.gallero.sdk.ui_v2.document.components.camera

/**
 * An overlay extension that follows auto-snapping: it may ask the overlay to ignore detections
 * while a snap completes, and sets up its look before each detection is drawn.
 */
internal interface AutoSnapPolygonExtension {
    /** True while new detections should not move the polygon (e.g. while the snap completes). */
    fun ignoreNewDetections(): Boolean

    /** Sets the extension's style for the next drawing. */
    fun initAppearance()
}
