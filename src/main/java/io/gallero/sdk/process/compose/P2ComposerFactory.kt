package io.gallero.sdk.process.compose

import io.gallero.sdk.docprocessing.compose.Composer
import io.gallero.sdk.docprocessing.compose.ComposerFactory
import io.gallero.sdk.docprocessing.compose.JpegComposer
import io.gallero.sdk.entity.Document
import io.gallero.sdk.ocr.docprocessing.compose.OcrComposer
import javax.inject.Inject

/**
 * The composer choice of the SDK's second package (OCR licensed): the same rules as
 * BaseComposerFactory, but a PDF is written by the [OcrComposer], which lays the recognized text
 * over each page.
 */
class P2ComposerFactory @Inject constructor(
    private val ocrComposer: OcrComposer,
    private val jpegComposer: JpegComposer
) : ComposerFactory {
    override fun composerForDocument(document: Document): Composer = when {
        // A document that already has content is left as it is.
        document.size > 0 -> ComposerFactory.DummyComposer()
        document.name.endsWith(".jpg") -> jpegComposer
        else -> ocrComposer
    }
}
