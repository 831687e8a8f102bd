package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toComposeRect
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import kotlinx.coroutines.flow.SharedFlow

/**
 * Follows the analyzed frames for the polygon overlay: for each frame it writes the values the
 * overlay needs to place a detection (the frame's size and rotation, the finder rect, whether the
 * frame is mirrored and which camera took it) through the update lambdas, each only when it
 * changed. A frame without a finder gives [Rect.Zero]. Runs until the caller's scope is cancelled.
 */
internal suspend fun frameProcessing(
    frameFlow: SharedFlow<FrameHandler.Frame>,
    analyzerImageWidth: () -> Int,
    analyzerImageHeight: () -> Int,
    rotation: () -> Int,
    finderRect: () -> Rect,
    updateFinderRect: (Rect) -> Unit,
    isAnalyzerFrameMirrored: () -> Boolean,
    updateIsAnalyzerFrameMirrored: (Boolean) -> Unit,
    getCameraModule: () -> CameraModule,
    updateCameraModule: (CameraModule) -> Unit,
    updateAnalyzerImageSize: (width: Int, height: Int) -> Unit,
    updateRotation: (Int) -> Unit,
) {
    frameFlow.collect { frame ->
        if (frame.width != analyzerImageWidth() || frame.height != analyzerImageHeight()) {
            updateAnalyzerImageSize(frame.width, frame.height)
        }
        if (frame.frameOrientation != rotation()) {
            updateRotation(frame.frameOrientation)
        }
        val frameFinderRect = frame.finderRect?.toComposeRect() ?: Rect.Zero
        if (frameFinderRect != finderRect()) {
            updateFinderRect(frameFinderRect)
        }
        if (frame.analyzerFrameMirrored != isAnalyzerFrameMirrored()) {
            updateIsAnalyzerFrameMirrored(frame.analyzerFrameMirrored)
        }
        if (frame.cameraModule != getCameraModule()) {
            updateCameraModule(frame.cameraModule)
        }
    }
}
