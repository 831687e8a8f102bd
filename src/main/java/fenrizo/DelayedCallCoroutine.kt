/*
 * Recomputes the preview size after 400 ms, unless the coroutine was cancelled during the wait.
 */
package fenrizo

import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal suspend fun GalleroFenriZoView.calculatePreviewSizeAfterDelay() {
    delay(400)
    currentCoroutineContext().ensureActive()
    calculatePreviewSize()
}
