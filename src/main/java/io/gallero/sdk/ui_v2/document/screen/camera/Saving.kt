/*
 * A scanning state that carries a captured image, its page source and a post-scan quality-analysis
 * flag.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.page.PageImageSource
import io.gallero.sdk.image.ImageRef

internal data class Saving(
    val imageRef: ImageRef,
    val analyzeDocumentQualityAfterScan: Boolean,
    val imageSource: PageImageSource
) : ScanningState()
