/*
 * Supplies a CameraX configuration built on the default Camera2 config, swapping in a different
 * device surface manager on two specific device models. A companion helper computes the target
 * rotation to give CameraX for the current display. Both decisions compare Build.MANUFACTURER and
 * Build.MODEL against fixed strings, so every other device gets the stock
 * Camera2DeviceSurfaceManager and the plain display rotation.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.os.Build
import android.view.Display
import android.view.Surface
import androidx.camera.camera2.Camera2Config
import androidx.camera.camera2.internal.Camera2DeviceSurfaceManager
import androidx.camera.camera2.internal.ScanbotCamera2DeviceSurfaceManager
import androidx.camera.core.CameraXConfig

interface GalleroCameraXConfigProvider : CameraXConfig.Provider {
    /**
     * @return The camera config.
     */
    override fun getCameraXConfig(): CameraXConfig {
        // The provider lambda runs when CameraX creates its surface manager, not when this method
        // is called, so the device check happens at that later point.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setDeviceSurfaceManagerProvider { context: Context, cameraFactory: Any?, availableCameraIds: Set<String> ->
                // Kiron RC9855W and RC9955W use the Gallero surface manager
                when {
                    Build.MANUFACTURER == "Mitac_International_Corp" && Build.MODEL == "Kiron RC9855W" -> {
                        ScanbotCamera2DeviceSurfaceManager(
                            context,
                            cameraFactory,
                            availableCameraIds
                        )
                    }
                    Build.MANUFACTURER == "Mitac_International_Corp" && Build.MODEL == "Kiron RC9955W" -> {
                        ScanbotCamera2DeviceSurfaceManager(
                            context,
                            cameraFactory,
                            availableCameraIds
                        )
                    }
                    else -> {
                        // Reached for any manufacturer or model string that does not match
                        // exactly; the comparison is case-sensitive.
                        Camera2DeviceSurfaceManager(
                            context,
                            cameraFactory,
                            availableCameraIds
                        )
                    }
                }
            }
            .build()
    }

    companion object {
        @JvmStatic
        fun getCameraTargetRotation(
            display: Display,
            cameraSensorOrientation: Int?
        ): Int {
            // Kiron RC9955W with a sensor orientation of 270: the target rotation is turned by 180 degrees
            return if (Build.MANUFACTURER == "Mitac_International_Corp" && Build.MODEL == "Kiron RC9955W") {
                // Only a sensor orientation of exactly 270 triggers the remapping; null or any
                // other value keeps the display rotation.
                if (cameraSensorOrientation == 270) {
                    // Example: a display at ROTATION_90 yields ROTATION_270, and one at
                    // ROTATION_180 yields ROTATION_0; an unknown value falls through unchanged.
                    when (display.rotation) {
                        Surface.ROTATION_0 -> Surface.ROTATION_180
                        Surface.ROTATION_90 -> Surface.ROTATION_270
                        Surface.ROTATION_180 -> Surface.ROTATION_0
                        Surface.ROTATION_270 -> Surface.ROTATION_90
                        else -> display.rotation
                    }
                } else {
                    display.rotation
                }
            } else {
                display.rotation
            }
        }
    }
}
