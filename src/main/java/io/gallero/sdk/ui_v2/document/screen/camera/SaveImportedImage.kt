/*
 * Saves an imported image as a new page tagged IMPORTED, then analyzes it.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.page.PageImageSource
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementMode

internal suspend fun DocumentCameraViewModel.saveImportedImage(ref: ImageRef) = saveAndAnalyzeNewPage(
    ref,
    (config.acknowledgement.acknowledgementMode != AcknowledgementMode.NONE) || config.autoRotateImages,
    PageImageSource.IMPORTED
)
