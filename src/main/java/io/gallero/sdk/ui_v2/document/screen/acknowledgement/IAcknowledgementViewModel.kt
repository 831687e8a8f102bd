package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder

/**
 * The session the acknowledgement screen works in: after a page was snapped, the user either
 * takes it again (the page is removed) or keeps it (the flow goes on to the camera or review).
 */
interface IAcknowledgementViewModel : IDocumentHolder {
    suspend fun acknowledgementRetakePage(pageId: String)

    suspend fun acknowledgementUseCurrentPage(pageId: String)
}
