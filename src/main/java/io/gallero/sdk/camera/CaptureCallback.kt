package io.gallero.sdk.camera

/**
 * Told the moment the camera captures a picture (the shutter), before the picture is delivered,
 * e.g. to play a snap animation.
 */
fun interface CaptureCallback {
    fun onImageCaptured()
}
