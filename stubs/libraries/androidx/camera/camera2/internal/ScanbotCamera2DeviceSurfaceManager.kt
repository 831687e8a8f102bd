// Stand-in for the camera2 surface manager for two rugged devices that GalleroCameraXConfigProvider picks (not served by any registry).
package androidx.camera.camera2.internal

import android.content.Context
import androidx.camera.core.impl.CameraDeviceSurfaceManager

/**
 * Hands every surface question to CameraX's own camera2 surface manager; the device-specific size
 * choices of the original are not rebuilt.
 */
class ScanbotCamera2DeviceSurfaceManager(
    context: Context,
    cameraManager: Any?,
    availableCameraIds: Set<String>,
) : CameraDeviceSurfaceManager by Camera2DeviceSurfaceManager(context, cameraManager, availableCameraIds)
