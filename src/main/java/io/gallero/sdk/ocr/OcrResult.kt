package io.gallero.sdk.ocr

import io.gallero.sdk.entity.Document
import java.io.File

/**
 * Stores the recognized pages as well as an optional [io.gallero.sdk.entity.Document] and file of a
 * searchable PDF.
 *
 * @property sandwichedPdfDocument A searchable PDF document or null.
 * @property sandwichedPdfDocumentFile Sandwiched PDF file with recognized text and original images, or null.
 * @property ocrPages The recognized pages.
 */
data class OcrResult(
        @JvmField val sandwichedPdfDocument: Document? = null,
        @JvmField val sandwichedPdfDocumentFile: File? = null,
        @JvmField val ocrPages: List<Page> = listOf()) {

    /** Returns recognized text. */
    val recognizedText: String
        get() {
            val builder = StringBuilder()
            // Page texts are joined in list order with no separator, so pages "ab" and "cd" give
            // "abcd". No pages give "". The text is rebuilt on every read.
            for (page in ocrPages) {
                builder.append(page.text)
            }
            return builder.toString()
        }
}
