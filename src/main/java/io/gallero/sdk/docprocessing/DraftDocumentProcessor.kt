package io.gallero.sdk.docprocessing

import io.gallero.sdk.entity.DocumentDraft
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * Turns a document draft into a composed document and its result.
 */
interface DraftDocumentProcessor {

    /**
     * Without an active license the SDK graph binds an object that keeps this default: nothing is
     * composed, and the call fails.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun processDocument(documentDraft: DocumentDraft): DocumentProcessingResult =
        throw IOException("Document processing needs an active license")

}
