package io.gallero.sdk

/**
 * Values shared across the SDK.
 */
object Constants {
    /**
     * Screen density (dpi) from which the camera screens leave orientation to the system on
     * API 35 and later, which ignores orientation locks on large screens.
     */
    const val COMPATIBLE_LOCK_SCREEN_SIZE = 600
}
