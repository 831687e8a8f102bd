package io.gallero.sdk.camera

/**
 * Places a finder inside a camera view: the paddings are the finder's distance in pixels from each
 * edge of the view measured as [measuredWidth] x [measuredHeight].
 */
interface IFinderCoreMath {
    var overlayLeftPadding: Int
    var overlayTopPadding: Int
    var overlayRightPadding: Int
    var overlayBottomPadding: Int
    var measuredWidth: Int
    var measuredHeight: Int

    /**
     * Tells the math the size of the camera preview and how it is scaled, then recalculates.
     */
    fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode)

    /** Computes the paddings again from the current sizes. */
    fun recalculate()
}
