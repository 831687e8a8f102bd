/*
 * Exposes document operations to callers that pass JSON parameters and get answers through an
 * SBResultDelegate: creating documents from images, PDFs or legacy pages, loading, cloning,
 * checking, listing and deleting them, and editing their pages. Every public entry point first
 * asks SBDWrapper for license info and, only when some is returned, hands a lambda to
 * SBWrapper.runFunction. That lambda is an Async method that deserializes the JSON into a typed
 * params object on the calling thread and then queues the matching Sync method on
 * SBWrapper.threadPool. Each Sync method unwraps document API results with getOrThrow inside a try
 * block and reports a result, a bare success or the caught Throwable through the delegate's
 * main-thread methods. The operations that add pages share applyDetectionAndFilters to optionally
 * detect a document outline and apply filters on each new page.
 */
package io.gallero.sdk_wrapper.document.operations.document

import android.net.Uri

import androidx.core.net.toFile

import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.util.toDocument
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.isNotNullOrEmpty
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields of its own; the document API, scanner, PDF extractor, legacy SDK instance and
 * thread pool it uses are all reached through SBDWrapper and SBWrapper.
 */
object SBDDocument {

    /**
     * All public entry points share this shape: when getLicenseInfoOrReject returns null, the let
     * block is skipped and no work is scheduled; otherwise runFunction receives the license info,
     * the delegate and the Async call. JvmStatic lets Java callers invoke them on the class
     * directly.
     */
    @JvmStatic
    fun addPages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { addPagesAsync(paramsAsJson, resultDelegate) }
        }
    }

    /**
     * The result JSON describes the new copy, not the source document it was cloned from.
     */
    @JvmStatic
    fun clone(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { cloneAsync(paramsAsJSON, resultDelegate) }
        }
    }

    @JvmStatic
    fun createFromImages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { createFromImagesAsync(paramsAsJson, resultDelegate) }
        }
    }

    /**
     * Unlike the other entry points, its Async step can throw its own validation error before
     * anything is queued, so that error is raised inside the runFunction lambda rather than sent
     * through sendFailureOnMainThread.
     */
    @JvmStatic
    fun createFromLegacyPages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { createFromLegacyPagesAsync(paramsAsJson, resultDelegate) }
        }
    }

    @JvmStatic
    fun createFromPDF(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { createFromPdfAsync(paramsAsJson, resultDelegate) }
        }
    }

    @JvmStatic
    fun delete(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { deleteAsync(paramsAsJSON, resultDelegate) }
        }
    }

    /**
     * Takes no JSON because it acts on every stored document at once.
     */
    @JvmStatic
    fun deleteAll(resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { deleteAllDocumentsAsync(resultDelegate) }
        }
    }

    @JvmStatic
    fun exists(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { existsAsync(paramsAsJSON, resultDelegate) }
        }
    }

    @JvmStatic
    fun load(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { loadAsync(paramsAsJSON, resultDelegate) }
        }
    }

    @JvmStatic
    fun modifyPage(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { modifyPageAsync(paramsAsJson, resultDelegate) }
        }
    }

    @JvmStatic
    fun movePage(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { movePageAsync(paramsAsJson, resultDelegate) }
        }
    }

    @JvmStatic
    fun removeAllPages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { removeAllPagesAsync(paramsAsJson, resultDelegate) }
        }
    }

    @JvmStatic
    fun removePages(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { removePagesAsync(paramsAsJson, resultDelegate) }
        }
    }

    /**
     * Takes no JSON; the reply is a JSON array of document IDs.
     */
    @JvmStatic
    fun storedIDs(resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(
                licenseInfo = licenseInfo,
                resultDelegate = resultDelegate,
            ) { storedIdsAsync(resultDelegate) }
        }
    }

    /**
     * Deserialization runs on the caller's thread, so malformed JSON throws inside the runFunction
     * lambda before anything is queued; only the document work itself moves to the pool. The Async
     * methods below follow the same pattern.
     */
    private fun addPagesAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDAddPagesOnDocumentParams::class.java)
        SBWrapper.threadPool.execute { addPagesSync(params, delegate) }
    }

    private fun cloneAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDCloneDocumentParams::class.java)
        SBWrapper.threadPool.execute { cloneSync(params, delegate) }
    }

    private fun createFromImagesAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDCreateDocumentFromImagesParams::class.java)
        SBWrapper.threadPool.execute { createDocumentFromImagesSync(params, delegate) }
    }

    private fun createFromLegacyPagesAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDDocumentFromLegacyPagesParams::class.java)
        // A null or empty page list is rejected here, before a pool thread is used or a document
        // is created.
        if (params.pages.isNullOrEmpty()) {
            throw SBWrapperError.LegacyPagesNotFound()
        }
        SBWrapper.threadPool.execute { createFromLegacyPagesSync(params, delegate) }
    }

    private fun createFromPdfAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDCreateDocumentFromPdfParams::class.java)
        SBWrapper.threadPool.execute { createFromPdfSync(params, delegate) }
    }

    private fun deleteAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDDeleteDocumentParams::class.java)
        SBWrapper.threadPool.execute { deleteSync(params, delegate) }
    }

    private fun deleteAllDocumentsAsync(delegate: SBResultDelegate) {
        SBWrapper.threadPool.execute { deleteAllDocumentsSync(delegate) }
    }

    private fun existsAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDDocumentExistParams::class.java)
        SBWrapper.threadPool.execute { existsSync(params, delegate) }
    }

    private fun loadAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDLoadDocumentParams::class.java)
        SBWrapper.threadPool.execute { loadSync(params, delegate) }
    }

    private fun modifyPageAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDModifyPageParams::class.java)
        SBWrapper.threadPool.execute { modifyPageSync(params, delegate) }
    }

    private fun movePageAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDMovePageParams::class.java)
        SBWrapper.threadPool.execute { movePageSync(params, delegate) }
    }

    private fun removeAllPagesAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDRemoveAllPagesFromDocumentParams::class.java)
        SBWrapper.threadPool.execute { removeAllPagesSync(params, delegate) }
    }

    private fun removePagesAsync(paramsAsJson: JSONObject, delegate: SBResultDelegate) {
        val params = paramsAsJson.deserialize(SBDRemovePagesParams::class.java)
        SBWrapper.threadPool.execute { removePagesSync(params, delegate) }
    }

    private fun storedIdsAsync(delegate: SBResultDelegate) {
        SBWrapper.threadPool.execute { storedIdsSync(delegate) }
    }

    private fun addPagesSync(params: SBDAddPagesOnDocumentParams, delegate: SBResultDelegate) {
        try {
            // The document is loaded from storage by its UUID; a missing or unreadable document
            // makes getOrThrow throw, and the catch below reports it to the delegate.
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // Images are handled one at a time, and use closes each image reference once its page
            // has been added and processed, even when an exception escapes the block.
            params.images.forEachIndexed { index, imageInput ->
                imageInput.imageRef.use { imageRef ->
                    val page = params.options.index?.let {
                        // With options.index set, image i goes to position index plus i so the
                        // batch keeps its input order; for example index 2 with three images
                        // inserts at 2, 3 and 4. Without an index every page is appended at the
                        // end.
                        document.insertPage(imageRef, it + index).getOrThrow()
                    } ?: document.addPage(imageRef).getOrThrow()

                    applyDetectionAndFilters(
                        page = page,
                        documentDetection = params.options.documentDetection,
                        filters = params.options.filters
                    )
                }
            }
            // The reply is the whole document's JSON after every image has been handled; if any
            // image fails, the loop stops at it and only the failure is reported.
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun cloneSync(params: SBDCloneDocumentParams, delegate: SBResultDelegate) {
        try {
            // Loading the source and cloning it are separate Results, and both must succeed before
            // anything is sent.
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow().cloneDocument().getOrThrow()
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun createDocumentFromImagesSync(params: SBDCreateDocumentFromImagesParams, delegate: SBResultDelegate) {
        try {
            // This path passes documentImageSizeLimit to createDocument, while the PDF path calls
            // createDocument with no arguments.
            val document = SBDWrapper.documentApi.createDocument(params.options.documentImageSizeLimit)
                .getOrThrow()

            params.images.forEach { imageInput ->
                imageInput.imageRef.use { imageRef ->
                    val page = document.addPage(imageRef).getOrThrow()

                    applyDetectionAndFilters(
                        page = page,
                        documentDetection = params.options.documentDetection,
                        filters = params.options.filters
                    )
                }
            }

            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun createFromLegacyPagesSync(params: SBDDocumentFromLegacyPagesParams, delegate: SBResultDelegate) {
        try {
            // The legacy pages are turned into a document using the SDK instance from SBDWrapper
            // and the size limit from the params.
            val document = params.pages.toDocument(
                SBDWrapper.galleroSDK,
                params.documentImageSizeLimit
            ).getOrThrow()
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun createFromPdfSync(
        params: SBDCreateDocumentFromPdfParams,
        delegate: SBResultDelegate,
    ) {
        // Declared outside the try so the finally block can delete whatever extraction produced;
        // it stays null when extraction itself throws.
        var imageFiles: List<Uri>? = null
        try {
            // Images from the PDF are written as files into the temporary directory with the
            // prefix image at quality 100, and their URIs come back as a list.
            imageFiles = SBDWrapper.pdfImagesExtractor
                .imageUrlsFromPdf(params.pdfFile, SBStorageUtils.tmpFilesDirectory, "image", quality = 100)

            val document = SBDWrapper.documentApi.createDocument().getOrThrow()

            // A PDF that yields no images gives an empty document rather than an error.
            imageFiles.orEmpty().forEach { imageUri ->
                imageUri.toImageRef().use { imageRef ->
                    val page = document.addPage(imageRef).getOrThrow()

                    applyDetectionAndFilters(
                        page = page,
                        documentDetection = params.options.documentDetection,
                        filters = params.options.filters
                    )
                }
            }

            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        } finally {
            // Cleanup runs on success and failure alike: first the temporary PDF through the
            // params, then each extracted image; runCatching keeps one failed deletion from
            // skipping the rest or replacing the outcome already sent to the delegate.
            params.deleteTmpPdfFile()
            imageFiles?.forEach { runCatching { it.toFile().delete() } }
        }
    }

    private fun deleteAllDocumentsSync(delegate: SBResultDelegate) {
        try {
            SBDWrapper.documentApi.deleteAllDocuments().getOrThrow()
            // A bare success with no payload, unlike the operations that return document JSON.
            delegate.sendSuccessOnMainThread()
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun existsSync(params: SBDDocumentExistParams, delegate: SBResultDelegate) {
        try {
            // The boolean itself is the reply; the document is not loaded or serialized.
            val exists = SBDWrapper.documentApi.isDocumentExist(params.documentUuid).getOrThrow()
            delegate.sendResultOnMainThread(exists)
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun loadSync(params: SBDLoadDocumentParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun deleteSync(params: SBDDeleteDocumentParams, delegate: SBResultDelegate) {
        try {
            SBDWrapper.documentApi.deleteDocument(params.documentUuid).getOrThrow()
            delegate.sendSuccessOnMainThread()
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun modifyPageSync(params: SBDModifyPageParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // A page ID that is not in the document becomes an InvalidPageID error carrying that
            // ID, which the catch reports.
            val page = document.pageWithId(params.pageUuid) ?: throw SBWrapperError.InvalidPageID(params.pageUuid)
            // Rotation, polygon and filters from the options go to the page in a single apply
            // call; the reply is the full document JSON, not just the edited page.
            page.apply(params.options.rotation, params.options.polygon, params.options.filters).getOrThrow()
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun movePageSync(params: SBDMovePageParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // movePage signals failure by returning false rather than a Result, so that case is
            // turned into FailedToMovePage with both indices for the delegate.
            if (!document.movePage(params.fromIndex, params.toIndex)) {
                throw SBWrapperError.FailedToMovePage(params.fromIndex, params.toIndex)
            }
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun removeAllPagesSync(params: SBDRemoveAllPagesFromDocumentParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // The reply still describes the document after its pages are removed.
            document.removeAllPages().getOrThrow()
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun removePagesSync(params: SBDRemovePagesParams, delegate: SBResultDelegate) {
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // Pages are removed in list order; the first UUID that fails stops the loop, and the
            // delegate then gets only the failure.
            params.pageUuids.forEach { pageUuid ->
                document.removePage(pageUuid).getOrThrow()
            }
            delegate.sendResultOnMainThread(document.toJson())
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    private fun storedIdsSync(delegate: SBResultDelegate) {
        try {
            val storedIDs = SBDWrapper.documentApi.storedDocumentIds().getOrThrow()
            // The internal draft document is not reported to callers
            val filteredIDs = storedIDs.filterNot { it == "_draft_document_uuid_" }
            // The remaining IDs are wrapped in a JSONArray; a store holding only the draft
            // document, or nothing at all, gives an empty array.
            delegate.sendResultOnMainThread(JSONArray(filteredIDs))
        } catch (throwable: Throwable) {
            delegate.sendFailureOnMainThread(throwable)
        }
    }

    /**
     * Called for each newly added page: it optionally runs document detection on the page's
     * original image and then applies the detected polygon and any filters together in one apply
     * call.
     */
    private fun applyDetectionAndFilters(
        page: Page,
        documentDetection: Boolean,
        filters: List<@JvmSuppressWildcards ParametricFilter>?
    ) {
        // When detection is off and no filters are given there is nothing to do, so the page stays
        // exactly as added.
        if (!documentDetection && filters.isNullOrEmpty()) return
        // Without an original image there is nothing to detect or filter, so the page is left
        // unchanged.
        val originalImageRef = page.originalImageRef ?: return

        if (documentDetection) {
            // A scanner failure is swallowed by getOrNull and returns early, so in that case the
            // requested filters are not applied either.
            val detectionResult = SBDWrapper.documentScanner.run(originalImageRef).getOrNull() ?: return
            // The status is stored on the page even when nothing was detected, so callers can see
            // why no crop was set.
            page.documentDetectionStatus = detectionResult.status
            // The normalized points become the crop polygon only when something was detected; for
            // ERROR_NOTHING_DETECTED the polygon stays null and only filters can still be applied.
            val polygon = detectionResult.takeIf {
                it.status != DocumentDetectionStatus.ERROR_NOTHING_DETECTED
            }?.pointsNormalized

            if (polygon != null || filters.isNotNullOrEmpty()) {
                // getOrThrow passes any apply failure up to the calling Sync method, whose catch
                // reports it and stops that page loop.
                page.apply(newPolygon = polygon, newFilters = filters).getOrThrow()
            }
        } else if (filters.isNotNullOrEmpty()) {
            // Detection is off here, so only the filters are applied and the page keeps its
            // existing polygon.
            page.apply(newFilters = filters).getOrThrow()
        }
    }
}
