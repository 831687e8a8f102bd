package io.gallero.sdk.camera

/**
 * Told once the camera has been opened and its preview can be configured.
 */
fun interface CameraOpenCallback {
    fun onCameraOpened()

    companion object {
        /** Does nothing; stands in where no callback is set. */
        @JvmField
        val NULL: CameraOpenCallback = CameraOpenCallback { }
    }
}
