package io.gallero.sdk.camera

/**
 * Follows the camera's running state: resumed while the screen holding it is started, paused
 * when it stops.
 */
interface CameraStateCallback {
    fun onResume()

    fun onPause()
}
