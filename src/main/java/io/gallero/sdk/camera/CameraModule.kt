package io.gallero.sdk.camera

/**
 * Which physical camera a camera view opens.
 */
enum class CameraModule {
    /** The camera on the screen side of the device. */
    FRONT,

    /** The main camera on the back of the device; the default for scanning. */
    BACK,
}
