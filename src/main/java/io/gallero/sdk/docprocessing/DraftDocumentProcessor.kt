package io.gallero.sdk.docprocessing

import io.gallero.sdk.entity.DocumentDraft
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * Turns a document draft into a composed document and its result.
 */
interface DraftDocumentProcessor {

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun processDocument(documentDraft: DocumentDraft): DocumentProcessingResult

}
