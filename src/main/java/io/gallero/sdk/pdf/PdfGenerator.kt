/*
 * Declares how a PDF is generated from legacy Page lists, a Document, image file URIs or
 * ImageRefs. For page lists, URIs and ImageRefs, the variant without outputFile returns
 * Result<File>, and the one that takes outputFile writes there and returns Result<Unit>. Both
 * Document variants return Result<Unit>. Every variant defaults pdfConfig to
 * PdfConfiguration.default().
 */
package io.gallero.sdk.pdf

import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File
import java.security.NoSuchAlgorithmException

interface PdfGenerator {
    /**
     * Both Page-list variants are deprecated in favour of the Document-based calls.
     */
    @Deprecated("Use generateFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    fun generate(pages: List<Page>, pdfConfig: PdfConfiguration = PdfConfiguration.default()): Result<File>

    @Deprecated("Use generateFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    fun generate(pages: List<Page>,
                 outputFile: File,
                 pdfConfig: PdfConfiguration = PdfConfiguration.default()): Result<Unit>

    /**
     * Unlike the other no-outputFile variants, this one returns no File.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generate(document: Document,
                 pdfConfig: PdfConfiguration = PdfConfiguration.default()): Result<Unit>

    @Throws(NoSuchAlgorithmException::class)
    fun generate(document: Document,
                 outputFile: File,
                 pdfConfig: PdfConfiguration = PdfConfiguration.default()): Result<Unit>
    /**
     * sourceFilesEncrypted defaults to false, so callers with plain image files may omit it.
     */
    fun generate(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean = false,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<File>
    @Throws(NoSuchAlgorithmException::class)
    fun generate(
        imageFileUris: List<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean = false,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<Unit>
    /**
     * The ImageRef variants use the same pair of forms, one returning the File and one writing to
     * outputFile.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generateFromImageRefs(images: List<ImageRef>, pdfConfig: PdfConfiguration = PdfConfiguration.default()): Result<File>
    @Throws(NoSuchAlgorithmException::class)
    fun generateFromImageRefs(images: List<ImageRef>, outputFile: File, pdfConfig: PdfConfiguration = PdfConfiguration.default()): Result<Unit>
}
