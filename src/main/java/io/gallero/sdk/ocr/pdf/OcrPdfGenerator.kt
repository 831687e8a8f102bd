package io.gallero.sdk.ocr.pdf

import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import java.io.File
import java.security.NoSuchAlgorithmException
import io.gallero.sdk.persistence.page.legacy.Page as LegacyPage

interface OcrPdfGenerator {
    /**
     * Prepares a PDF file by processing the provided [pages] using their attached
     * [io.gallero.sdk.persistence.page.legacy.PageFileStorage].
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * When the operation is finished, a [File] will be returned wrapped in a successful [Result].
     * In case of any error, the error will be reflected in the returned [Result].
     */
    @Suppress("DEPRECATION")
    @Deprecated("Use generateWithOcrPagesFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    fun generate(
        pages: List<LegacyPage>,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<File>

    /**
     * Prepares a PDF file at a given location by processing the provided [pages] using their attached
     * [io.gallero.sdk.persistence.page.legacy.PageFileStorage]
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * When the operation is finished, the result [Unit] will be returned wrapped in a successful [Result].
     * In case of any error, the error will be reflected in the returned [Result].
     */
    @Suppress("DEPRECATION")
    @Deprecated("Use generateWithOcrPagesFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    fun generate(
        pages: List<LegacyPage>,
        outputFile: File,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<Unit>

    /**
     * Prepares a PDF file by processing the provided [images] using their attached data.
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * When the operation is finished, a [File] will be returned wrapped in a successful [Result].
     * In case of any error, the error will be reflected in the returned [Result].
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generateFromImageRefs(
        images: List<ImageRef>,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<File>

    /**
     * Prepares a PDF file at a given location by processing the provided [images] using their attached data.
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * When the operation is finished, the result [Unit] will be returned wrapped in a successful [Result].
     * In case of any error, the error will be reflected in the returned [Result].
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generateFromImageRefs(
        images: List<ImageRef>,
        outputFile: File,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<Unit>

    /**
     * Prepares a PDF file by processing the provided [imageFileUris].
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * When the operation is finished, a [File] will be returned wrapped in a successful [Result].
     * In case of any error, the error will be reflected in the returned [Result].
     *
     * [sourceFilesEncrypted] is a flag to indicate if the source image files injected into generator are encrypted.
     */
    fun generate(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean = false,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<File>

    /**
     * Prepares a PDF file at a given location by processing the provided [imageFileUris].
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * When the operation is finished, the result [Unit] will be returned wrapped in a successful [Result].
     * In case of any error, the error will be reflected in the returned [Result].
     *
     * [sourceFilesEncrypted] is a flag to indicate if the source image files injected into generator are encrypted.
     */
    fun generate(
        imageFileUris: List<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean = false,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<Unit>

    /**
     * Prepares a PDF file by processing the provided [document].
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * The operation writes the resulting PDF file to the [document].
     * In case of any error, the error will be reflected in the returned [Result].
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generate(
        document: Document,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<Unit>

    /**
     * Prepares a PDF file at a given location by processing the provided [document].
     *
     * The optional [pdfConfig] is used to customise the generated PDF file.
     *
     * If [sourceOcrPages] is passed, the passed [sourceOcrPages]
     * are directly used and placed in the final PDF file.
     *
     * When the operation is finished, the result [Unit] will be returned wrapped in a successful [Result].
     * In case of any error, the error will be reflected in the returned [Result].
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generate(
        document: Document,
        outputFile: File,
        pdfConfig: PdfConfiguration = PdfConfiguration.default(),
        sourceOcrPages: List<Page> = listOf()
    ): Result<Unit>
}
