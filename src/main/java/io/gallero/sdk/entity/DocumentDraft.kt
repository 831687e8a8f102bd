package io.gallero.sdk.entity

import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page

/**
 * A document about to be composed: the [document] to write and the [pages] that go into it, with
 * the PDF settings to use when it becomes a PDF.
 */
data class DocumentDraft(
    val document: Document,
    val pages: List<Page>,
    val pdfConfig: PdfConfiguration = PdfConfiguration.default(),
)
