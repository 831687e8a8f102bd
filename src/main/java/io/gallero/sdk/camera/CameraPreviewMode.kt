package io.gallero.sdk.camera

/**
 * How a camera preview is scaled into its view.
 */
enum class CameraPreviewMode {
    /** The preview covers the whole view; what overflows on one side is cut off. */
    FILL_IN,

    /** The whole preview is shown inside the view, letterboxed where the aspect ratios differ. */
    FIT_IN,
}
