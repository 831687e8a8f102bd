package io.gallero.sdk.ui.camera

import android.util.Size

/**
 * The resolution of the frames a camera hands to its frame handlers (not of taken pictures).
 *
 * @property size the target size in landscape orientation.
 */
enum class CameraLiveScannerResolution(val size: Size) {
    HD(Size(1280, 720)),
    FULL_HD(Size(1920, 1080)),
    UHD(Size(3840, 2160));

    fun toJson() = name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }
}
