package io.gallero.sdk_wrapper.document.operations.mock

import io.gallero.sdk.camera.CameraViewType

/**
 * The fenriZo mock camera's setting: the image every preview frame shows (`frameImagePath`, a path
 * or file URI) and the one a taken picture returns (`capturedImagePath`), with the mock's
 * options. Without a frame image the real camera is used again.
 */
data class SBDMockCameraParams(
    val frameImagePath: String? = null,
    val capturedImagePath: String? = null,
    val forceImageUploadOnSamePath: Boolean = false,
    val showDebugImage: Boolean = false,
    val tryHideFinderView: Boolean = true,
    val tryHidePolygonView: Boolean = false,
    val delayBetweenFramesMs: Long = CameraViewType.Mock.FRAME_PLAY_DELAY,
    val imageFileReadAttemptLimit: Int = CameraViewType.Mock.IMAGE_READ_ATTEMPTS_LIMIT,
    val imageFileReadAttemptDelay: Long = CameraViewType.Mock.IMAGE_READ_ATTEMPT_DELAY,
)
