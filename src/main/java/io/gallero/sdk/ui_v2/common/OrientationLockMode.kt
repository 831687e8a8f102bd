package io.gallero.sdk.ui_v2.common

/**
 * Which screen orientations the camera screen allows.
 */
enum class OrientationLockMode {
    /** Follows the device. */
    NONE,
    /** Stays in portrait. */
    PORTRAIT,
    /** Stays in landscape. */
    LANDSCAPE;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = OrientationLockMode.valueOf(json)
    }
}
