package io.gallero.sdk.ui_v2.common

/**
 * Which camera a screen opens.
 */
enum class CameraModule {
    /** The camera on the screen side. */
    FRONT,
    /** The main back camera. */
    BACK,
    /** The back camera with the widest angle; opened as the main back camera where the device offers no choice. */
    BACK_WIDEST;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = CameraModule.valueOf(json)
    }
}
