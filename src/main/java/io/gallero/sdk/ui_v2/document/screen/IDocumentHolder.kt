package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document

/**
 * Holds the document a scanning or cropping session works on, so the screens of the session
 * (camera, acknowledgement, review, reorder, cropping) all change the same [Document] and report
 * their failures to the one host that closes the session.
 */
interface IDocumentHolder {
    /** The document whose pages the screens of this session add, change and remove. */
    val document: Document

    /** Refreshes the preview (page count, last page image) after the document's pages changed. */
    suspend fun updateCurrentPreview()

    /** Ends the session with [error]; the host closes the screen with it as the reason. */
    fun sessionError(error: Result.Failure)
}
