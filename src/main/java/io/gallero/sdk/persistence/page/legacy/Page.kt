package io.gallero.sdk.persistence.page.legacy

import android.graphics.PointF
import io.gallero.page.PageImageSource
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.process.ImageFilterType

/**
 * A page of the legacy page storage: its id (the name of its directory), the crop polygon and the
 * detection status found for it, its filters, the largest size of its document image and where
 * its image came from. The images themselves stay on disk and are reached through the page
 * storage with [pageId]; the page is an immutable value, changed by copying.
 */
@Deprecated("Use new Document API instead.")
data class Page(
    val pageId: String,
    val polygon: List<PointF> = emptyList(),
    val detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.NOT_ACQUIRED,
    val filter: ImageFilterType = ImageFilterType.NONE,
    val parametricFilters: List<ParametricFilter> = emptyList(),
    val documentImageSizeLimit: Size = Size(),
    val pageImageSource: PageImageSource = PageImageSource.UNDEFINED,
) {
    /**
     * A width and height limit for the document image; Int.MAX_VALUE on both sides means no limit.
     */
    data class Size(
        val width: Int = Int.MAX_VALUE,
        val height: Int = Int.MAX_VALUE,
    )
}
