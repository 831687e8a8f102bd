package io.gallero.sdk.camera.autosnapping

/**
 * Blocks auto-snapping while the device moves; follows the camera's resume and pause to listen to
 * the motion sensors only while needed.
 */
interface IShakeAutoSnappingPredicate : IAutoSnappingPredicate<Unit> {
    var isEnabled: Boolean

    /** Told on each significant move of the device. */
    var moveCallback: (() -> Unit)?

    fun onPause()

    fun onResume()
}
