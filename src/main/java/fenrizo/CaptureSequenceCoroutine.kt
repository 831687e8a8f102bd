/*
 * Simulates a capture: after a short pause it loads the taken picture on the IO dispatcher,
 * delivers it on Default, then stops the preview.
 */
package fenrizo

import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun GalleroFenriZoView.captureSequence() {
    delay(200)
    val pictureImage = withContext(Dispatchers.IO) { loadPicture() }
    // A null image is reported and returns early, so stopPreview is not reached.
    if (pictureImage == null) {
        reportError("Failed to load captured image. Please check your configuration.")
        return
    }

    withContext(Dispatchers.Default) {
        deliverPicture(pictureImage)
    }
    stopPreview()
}
