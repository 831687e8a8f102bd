/*
 * Drives the preview: loads the frame image once, then loops delivering a frame and reloading a
 * changed image, each on its own dispatcher. Before each step it checks the scope for cancellation
 * and calls ensureNoError.
 */
package fenrizo

import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun GalleroFenriZoView.runPreviewLoop(scope: CoroutineScope) {
    scope.ensureActive()
    scope.ensureNoError()
    // Loading before the loop lets the first delivery find a frame image already set.
    withContext(Dispatchers.IO) {
        loadFrameImageIfChanged()
    }
    // Only left through cancellation, when ensureActive throws.
    while (true) {
        scope.ensureActive()
        scope.ensureNoError()
        withContext(Dispatchers.Default) {
            deliverFrameOnce()
        }
        scope.ensureActive()
        scope.ensureNoError()
        withContext(Dispatchers.IO) {
            loadFrameImageIfChanged()
        }
    }
}
