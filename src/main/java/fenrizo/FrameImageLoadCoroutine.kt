/*
 * Loads the configured frame image only when it needs reloading, reporting an empty path and
 * returning early when isFrameFileMissing says so.
 */
package fenrizo

import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import java.io.File

internal suspend fun GalleroFenriZoView.loadFrameImageIfChanged() {
    val path = checkFileSchema(mockConfiguration.resourceProvider.frameImagePath)

    if (path.isEmpty()) {
        reportError("Frame image path is empty. Please set a valid path in the configuration.")
        return
    }

    val file = File(path)
    if (isFrameFileMissing(file)) return

    // A lastFrameFileLength of 0L forces a load without consulting shouldReloadFrame.
    val shouldReload = lastFrameFileLength == 0L || shouldReloadFrame(path)

    if (shouldReload) loadFrameImage(path)
}
