package io.gallero.sdk.docprocessing

import io.gallero.sdk.entity.Document
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File

/**
 * What processing a document draft produced: the [document], the [pages] it was made from and the
 * composed [documentFile].
 */
data class DocumentProcessingResult(
    val document: Document,
    val pages: List<Page>,
    val documentFile: File,
)
