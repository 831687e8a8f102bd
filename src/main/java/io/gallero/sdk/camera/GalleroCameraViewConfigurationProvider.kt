/*
 * Holds one shared, mutable camera view type, defaulting to CameraX.
 */
package io.gallero.sdk.camera

object GalleroCameraViewConfigurationProvider {
    var cameraViewType: CameraViewType = CameraViewType.CameraX()
}
