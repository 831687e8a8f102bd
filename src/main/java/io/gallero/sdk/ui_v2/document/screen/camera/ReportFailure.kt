/*
 * Forwards a failure to the camera session's sessionError.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.common.Result

internal fun DocumentCameraViewModel.reportFailure(failure: Result.Failure) {
    cameraSession.sessionError(failure)
}
