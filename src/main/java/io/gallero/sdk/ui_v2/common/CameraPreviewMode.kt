package io.gallero.sdk.ui_v2.common

/**
 * How the camera preview fills the screen.
 */
enum class CameraPreviewMode {
    /** The preview covers the whole area and is cut off where the ratios differ. */
    FILL_IN,
    /** The whole preview is shown, letterboxed. */
    FIT_IN;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = CameraPreviewMode.valueOf(json)
    }
}
