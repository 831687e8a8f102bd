package io.gallero.sdk_wrapper.document.operations.mock

import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDMock {

    /**
     * Sets the camera the screens open: with a frame image, the fenriZo mock camera fed from the
     * given image files; without one, the device camera again. Answers with no data. Needs the
     * wrapper initialized; it only chooses a camera, so no valid licence is asked for.
     */
    @JvmStatic
    fun camera(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBWrapper.runFunction(null, resultDelegate, requiresValidLicense = false) {
            val params = paramsAsJson.deserialize(SBDMockCameraParams::class.java)
            GalleroCameraViewConfigurationProvider.cameraViewType = params.frameImagePath?.let { framePath ->
                CameraViewType.Mock(
                    resourceProvider = object : FenriZoResourceProvider {
                        override val frameImagePath: String = framePath
                        override val capturedImagePath: String? = params.capturedImagePath
                    },
                    forceImageUploadOnSamePath = params.forceImageUploadOnSamePath,
                    showDebugImage = params.showDebugImage,
                    tryHideFinderView = params.tryHideFinderView,
                    tryHidePolygonView = params.tryHidePolygonView,
                    delayBetweenFramesMs = params.delayBetweenFramesMs,
                    imageFileReadAttemptLimit = params.imageFileReadAttemptLimit,
                    imageFileReadAttemptDelay = params.imageFileReadAttemptDelay,
                )
            } ?: CameraViewType.CameraX()
            resultDelegate.sendSuccessOnMainThread()
        }
    }
}
