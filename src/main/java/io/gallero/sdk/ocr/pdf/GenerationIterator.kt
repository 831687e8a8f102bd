/*
 * Declares stepwise page generation returning Boolean, a recycle call, and read-only detected OCR
 * pages, text and last processed position.
 */
package io.gallero.sdk.ocr.pdf

import io.gallero.sdk.ocr.Page
import java.io.IOException
import java.security.NoSuchAlgorithmException

interface GenerationIterator {
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun generateNextPage(): Boolean
    fun recycle()

    val detectedOcrPages: List<Page>
    val detectedText: String
    val lastProcessedPosition: Int
}
