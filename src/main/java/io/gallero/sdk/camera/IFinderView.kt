package io.gallero.sdk.camera

/**
 * A view that shows a finder over the camera preview; the camera hands its preview size to the
 * view's math.
 */
interface IFinderView {
    val finderCoreMath: IFinderCoreMath
}
