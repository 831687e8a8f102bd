package io.gallero.sdk.camera

/**
 * Follows take-picture requests: told when one is accepted and when one ends without a picture.
 */
interface CameraTakePictureCallback {
    fun onTakePictureRequested()

    fun onTakePictureCancelled()
}
