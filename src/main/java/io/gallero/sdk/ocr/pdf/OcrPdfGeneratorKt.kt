/*
 * Exposes the OCR PDF generation overloads as extension functions on PdfGenerator, so callers
 * holding only that type can reach them. Each extension tests the receiver with an is check. When
 * the check passes, the smart cast forwards every argument unchanged to the matching
 * OcrPdfGenerator member. Otherwise a ComponentUnavailableError Result is returned instead of
 * throwing. JvmName fixes the Java facade class name to OcrPdfGeneratorKt.
 */
@file:JvmName("OcrPdfGeneratorKt")

package io.gallero.sdk.ocr.pdf

import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.pdf.PdfGenerator
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import java.io.File
import java.security.NoSuchAlgorithmException
import io.gallero.sdk.persistence.page.legacy.Page as LegacyPage

/**
 * Returns a File Result; the defaults match the interface's, and emptyList means no prepared OCR
 * pages are passed through.
 */
fun PdfGenerator.generate(
    imageFileUris: List<Uri>,
    sourceFilesEncrypted: Boolean = false,
    pdfConfig: PdfConfiguration = PdfConfiguration.default(),
    sourceOcrPages: List<Page> = emptyList()
): Result<File> = if(this is OcrPdfGenerator) {
    // The smart cast makes this call resolve to the OcrPdfGenerator member, since members take
    // precedence over extensions; without the is check it would select this same extension and
    // recurse.
    this.generate(imageFileUris, sourceFilesEncrypted, pdfConfig, sourceOcrPages)
}
else Result.ComponentUnavailableError("PdfGenerator is not an instance of OcrPdfGenerator")

fun PdfGenerator.generate(
    imageFileUris: List<Uri>,
    outputFile: File,
    sourceFilesEncrypted: Boolean = false,
    pdfConfig: PdfConfiguration = PdfConfiguration.default(),
    sourceOcrPages: List<Page> = emptyList()
): Result<Unit> = if(this is OcrPdfGenerator) {
    // Positional order mirrors the member signature, with outputFile placed before
    // sourceFilesEncrypted.
    this.generate(imageFileUris, outputFile, sourceFilesEncrypted, pdfConfig, sourceOcrPages)
}
else Result.ComponentUnavailableError("PdfGenerator is not an instance of OcrPdfGenerator")

/**
 * Carries the same deprecation as the member it wraps, so callers see the warning through the
 * extension too.
 */
@Deprecated("Use generateWithOcrPagesFromDocument() instead")
@Throws(NoSuchAlgorithmException::class)
fun PdfGenerator.generate(
    pages: List<LegacyPage>,
    pdfConfig: PdfConfiguration = PdfConfiguration.default(),
    sourceOcrPages: List<Page> = emptyList()
): Result<File> = if(this is OcrPdfGenerator) {
    this.generate(pages, pdfConfig, sourceOcrPages)
}
else Result.ComponentUnavailableError("PdfGenerator is not an instance of OcrPdfGenerator")

@Deprecated("Use generateWithOcrPagesFromDocument() instead")
@Throws(NoSuchAlgorithmException::class)
fun PdfGenerator.generate(
    pages: List<LegacyPage>,
    outputFile: File,
    pdfConfig: PdfConfiguration = PdfConfiguration.default(),
    sourceOcrPages: List<Page> = emptyList()
): Result<Unit> = if(this is OcrPdfGenerator) {
    this.generate(pages, outputFile, pdfConfig, sourceOcrPages)
}
else Result.ComponentUnavailableError("PdfGenerator is not an instance of OcrPdfGenerator")

/**
 * Per the interface, the member writes the PDF into the document itself, so only Unit is wrapped
 * in the Result.
 */
@Throws(NoSuchAlgorithmException::class)
fun PdfGenerator.generate(
    document: Document,
    pdfConfig: PdfConfiguration = PdfConfiguration.default(),
    sourceOcrPages: List<Page> = emptyList()
): Result<Unit> = if(this is OcrPdfGenerator) {
    this.generate(document, pdfConfig, sourceOcrPages)
}
else Result.ComponentUnavailableError("PdfGenerator is not an instance of OcrPdfGenerator")

@Throws(NoSuchAlgorithmException::class)
fun PdfGenerator.generate(
    document: Document,
    outputFile: File,
    pdfConfig: PdfConfiguration = PdfConfiguration.default(),
    sourceOcrPages: List<Page> = emptyList()
): Result<Unit> = if(this is OcrPdfGenerator) {
    this.generate(document, outputFile, pdfConfig, sourceOcrPages)
}
else Result.ComponentUnavailableError("PdfGenerator is not an instance of OcrPdfGenerator")
