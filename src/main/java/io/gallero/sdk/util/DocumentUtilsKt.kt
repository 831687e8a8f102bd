/*
 * Converts a list of stored legacy pages into a new document, reloading each page's original image
 * and copying its detection status, source, polygon and filters. If document creation fails, that
 * failure is returned unchanged. Per-page failures are logged and the loop goes on, so the result
 * can succeed with fewer or partly set-up pages.
 */
@file:JvmName("DocumentUtilsKt")

package io.gallero.sdk.util

import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.util.log.LoggerProvider

val TAG = "DocumentUtils"

fun List<Page>.toDocument(
    galleroSdk: GalleroSDK,
    documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT
): Result<Document> {
    val documentResult = galleroSdk.documentApi
        .createDocument(documentImageSizeLimit = documentImageSizeLimit)
    if (documentResult !is Result.Success) {
        return documentResult
    }
    return try {
        val doc = documentResult.data
        val pfs = galleroSdk.createPageFileStorage()
        forEach {
            // Pages with no original image are skipped silently, with nothing logged.
            val pageImage = pfs.getImage(it.pageId, PageFileType.ORIGINAL)
            pageImage?.let { bmp ->
                var addResult = doc.addPage(image = bmp)
                if (addResult is Result.Success) {
                    try {
                        val page = addResult.data
                        // The bitmap is recycled right after addPage succeeds, so nothing later in
                        // this iteration may touch it.
                        bmp.recycle() // trying to mitigate OOM
                        page.documentDetectionStatus = it.detectionStatus
                        page.source = it.pageImageSource
                        page.apply(
                            newPolygon = it.polygon,
                            newFilters = it.parametricFilters
                        )
                    } catch (failure: Result.Failure) {
                        addResult = failure
                    } catch (e: Throwable) {
                        addResult = Result.UnknownError(message = e.message ?: "Unknown error")
                    }
                }
                // Canceled operations are not reported
                if (addResult is Result.Failure && addResult !is Result.OperationCanceledError) {
                    try {
                        LoggerProvider.getLogger().e(
                            TAG,
                            "Failed to add page ${it.pageId} to document ${doc.uuid}: ${addResult.message}"
                        )
                    } catch (e: Throwable) {
                        // logging errors are ignored
                    }
                }
            }
        }
        Result.Success(doc)
    } catch (failure: Result.Failure) {
        failure
    } catch (e: Throwable) {
        Result.UnknownError(message = e.message ?: "Unknown error")
    }
}
