/*
 * Loads the taken picture through loadTakenPictureImage; captureSequence treats null as a failed
 * load.
 */
package fenrizo

import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView

internal fun GalleroFenriZoView.loadPicture(): ImageRef? {
    return loadTakenPictureImage()
}
