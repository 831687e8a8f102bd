package io.gallero.sdk.ui_v2.document.screen.reorder

import io.gallero.sdk.ui_v2.document.screen.ICanGoBack
import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder

/**
 * The session the reorder screen works in: it stores the document's pages in a new order and
 * leaves the screen.
 */
interface IReorderViewModel : IDocumentHolder, ICanGoBack {
    /** Puts the document's pages in the order of [newOrderedPages] (page ids). */
    suspend fun saveNewOrderedPages(newOrderedPages: List<String>)
}
