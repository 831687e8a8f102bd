/*
 * Pushes each camera frame into the view model's frameFlow; the caller suspends while emit runs.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.camera.FrameHandler

internal suspend fun DocumentCameraViewModel.emitFrame(frame: FrameHandler.Frame) {
    frameFlow.emit(frame)
}
