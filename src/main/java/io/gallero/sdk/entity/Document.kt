package io.gallero.sdk.entity

/**
 * A composed output file (a PDF or a JPEG) made from snapped pages: its id (the name of its
 * directory in the document store), its file name, how many pages it holds, its size in bytes
 * once composed, and its OCR state, text and language. Composers and generators fill it in as
 * they work, so its fields are mutable.
 */
data class Document(
    var id: String = "",
    var name: String = "",
    var pagesCount: Int = 0,
    var size: Long = 0,
    var ocrStatus: OcrStatus = OcrStatus.NOT_SCHEDULED,
    var ocrText: String? = null,
    var language: Language? = null,
)
