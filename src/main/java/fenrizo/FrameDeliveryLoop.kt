/*
 * Delivers the current preview bitmap, if any, then waits delayBetweenFramesMs; a null bitmap only
 * waits.
 */
package fenrizo

import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import kotlinx.coroutines.delay

internal suspend fun GalleroFenriZoView.deliverFrameOnce() {
    previewBitmap?.let { deliverFrame(it) }
    delay(delayBetweenFramesMs)
}
