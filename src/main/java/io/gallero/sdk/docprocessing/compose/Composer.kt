/*
 * Contract for composing a PdfGeneratorInput's pages into a Document and returning a Result;
 * implementations may also throw the declared NoSuchAlgorithmException.
 */
package io.gallero.sdk.docprocessing.compose

import io.gallero.common.Result
import io.gallero.sdk.entity.Document
import java.security.NoSuchAlgorithmException

interface Composer {
    /**
     * Compose Pages into Document
     */
    @Throws(NoSuchAlgorithmException::class)
    fun composeDocument(document: Document, input: PdfGeneratorInput): Result<Unit>
}
