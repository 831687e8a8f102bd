/*
 * Models the camera backend as a closed set of variants, so a `when` over it can be exhaustive:
 * CameraX with mutable capture and analyzer settings, a parameterless CwacCamera singleton, and
 * Mock, built from a resource provider with frame-timing and file-read retry settings.
 */
package io.gallero.sdk.camera

sealed class CameraViewType() {
    /**
     * Unlike Mock, these properties are var, so a held instance can be changed in place, which
     * also changes its data-class equals and hashCode.
     */
    data class CameraX(
        var cameraModule: CameraModule = CameraModule.BACK,
        var mirrorAnalyzerFrame: Boolean = false,
        var forceMaxSnappingSize: Boolean = false,
        var forceMaxSnappingQuality: Boolean = false,
        var customAnalyzerFpsLimit: Float? = null,
        var saveDebugFramesSequence: Boolean = false,
        var saveDebugFramesSequenceCount: Int = 15
    ) : CameraViewType()

    data object CwacCamera : CameraViewType()

    data class Mock(
        val resourceProvider: FenriZoResourceProvider,
        val forceImageUploadOnSamePath: Boolean = false,
        val showDebugImage: Boolean = false,
        val tryHideFinderView: Boolean = true,
        val tryHidePolygonView: Boolean = false,
        val delayBetweenFramesMs: Long = FRAME_PLAY_DELAY,
        val imageFileReadAttemptLimit: Int = IMAGE_READ_ATTEMPTS_LIMIT,
        val imageFileReadAttemptDelay: Long = IMAGE_READ_ATTEMPT_DELAY,
    ) : CameraViewType() {
        companion object {
            const val FRAME_PLAY_DELAY = 250L
            const val IMAGE_READ_ATTEMPTS_LIMIT = 15
            const val IMAGE_READ_ATTEMPT_DELAY = 500L
        }
    }

}
