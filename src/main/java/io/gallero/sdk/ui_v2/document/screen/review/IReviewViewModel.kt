package io.gallero.sdk.ui_v2.document.screen.review

import io.gallero.sdk.ui_v2.document.screen.ICanGoBack
import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder
import io.gallero.sdk.ui_v2.document.screen.IProgressAware

/**
 * The session the review screen works in: it shows the document's pages and hands each page
 * action (add, retake, crop, delete, reorder, submit) to the session, which navigates or asks for
 * confirmation.
 */
interface IReviewViewModel : IDocumentHolder, IProgressAware, ICanGoBack {
    suspend fun reviewShowDeleteAllDialog()

    suspend fun reviewRetakePage(pageId: String)

    suspend fun reviewAddPage(currentPage: String)

    suspend fun reviewShowDeletePageDialog(pageId: String)

    suspend fun reviewNavigatePageCrop(pageId: String)

    suspend fun reviewNavigateReorder()

    suspend fun reviewSubmitDocument()
}
