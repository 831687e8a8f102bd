package io.gallero.sdk.docprocessing.compose

import io.gallero.common.Result
import io.gallero.sdk.entity.Document

/**
 * Picks the [Composer] that writes a given document.
 */
interface ComposerFactory {
    fun composerForDocument(document: Document): Composer

    /**
     * The composer for a document that is already composed: it leaves the document as it is and
     * succeeds.
     */
    class DummyComposer : Composer {
        override fun composeDocument(document: Document, input: PdfGeneratorInput): Result<Unit> =
            Result.Success(Unit)
    }
}
