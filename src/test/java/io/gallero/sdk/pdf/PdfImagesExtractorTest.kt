/*
 * Checks both PdfImagesExtractor implementations on small PDFs built with PDFBox: each page is
 * written as a JPEG named from the prefix and the page number, at the requested scale. It also
 * checks that a file which is not a PDF fails with PdfImportException and that cancelling deletes
 * the pages already written.
 */
package io.gallero.sdk.pdf

import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.exceptions.docprocessing.PdfImportException
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.util.LongOperationCancelCallback
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfImagesExtractorTest {
    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val fileIOProcessor = DefaultFileIOProcessor(application)
    private val outputDir = File(application.cacheDir, "extracted").apply { mkdirs() }

    /** A PDF of 200x100 pt pages, each with an image of one colour over its left half. */
    private fun pdfWithImages(vararg colors: Int): File = PDDocument().use { document ->
        colors.forEach { color ->
            val page = PDPage(PDRectangle(200f, 100f))
            document.addPage(page)
            val image = BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { this.color = java.awt.Color(color); fillRect(0, 0, 20, 20); dispose() }
            // The 20x20 image is drawn stretched to 100x100 pt at the origin, which covers the
            // left half of the 200x100 pt page.
            PDPageContentStream(document, page).use { it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f, 100f, 100f) }
        }
        // Each call saves to the same images.pdf, overwriting the one before.
        File(application.cacheDir, "images.pdf").also { document.save(it) }
    }

    private fun assertPagesAndImages(extractor: PdfImagesExtractor) {
        // Scaling 2 turns each 200x100 pt page into a 400x200 pixel image.
        val uris = extractor.imageUrlsFromPdf(pdfWithImages(Color.RED, Color.BLUE), outputDir, "image", quality = 100, scaling = 2f)

        // Pages are numbered from 1, after the prefix and an underscore.
        assertEquals(listOf("image_1.jpeg", "image_2.jpeg"), uris.map { it.lastPathSegment })
        val pages = uris.map { BitmapFactory.decodeFile(it.path) }
        assertEquals(listOf(400 to 200, 400 to 200), pages.map { it.width to it.height })
        // Each page shows its image on the left and the white page on the right.
        assertTrue(Color.red(pages[0].getPixel(100, 100)) > 200 && Color.blue(pages[0].getPixel(100, 100)) < 60)
        assertTrue(Color.blue(pages[1].getPixel(100, 100)) > 200 && Color.red(pages[1].getPixel(100, 100)) < 60)
        // (300, 100) lies in the right half; a high green value on the blue page shows the white
        // page there, not the blue image.
        assertTrue(Color.green(pages[1].getPixel(300, 100)) > 230)
    }

    @Test
    fun androidRendererWritesEveryPageAsAnImage() = assertPagesAndImages(DefaultPdfImagesExtractor(fileIOProcessor))

    @Test
    fun pdfiumExtractorWritesEveryPageAsAnImage() = assertPagesAndImages(PdfiumPdfImagesExtractor(fileIOProcessor, application))

    @Test(expected = PdfImportException::class)
    fun aFileThatIsNoPdfFailsAsImportError() {
        val notPdf = File(application.cacheDir, "note.pdf").apply { writeText("not a pdf") }
        // The .pdf name doesn't matter: the content is plain text, so parsing fails.
        DefaultPdfImagesExtractor(fileIOProcessor).imageUrlsFromPdf(notPdf, outputDir, "image")
    }

    @Test
    fun cancellingDeletesThePagesWrittenSoFar() {
        var pagesWritten = 0
        // The callback turns true once progress has reported a page, so the run is cancelled after
        // the first page is written.
        val cancelAfterFirstPage = LongOperationCancelCallback { pagesWritten > 0 }
        try {
            DefaultPdfImagesExtractor(fileIOProcessor).imageUrlsFromPdf(
                pdfWithImages(Color.RED, Color.BLUE), outputDir, "image",
                cancelCallback = cancelAfterFirstPage, progressCallback = { _, _ -> pagesWritten++ }
            )
            // Reached only if the extractor returns without cancelling.
            throw AssertionError("not cancelled")
        } catch (expected: OperationCancelledException) {
            // The first page was already written before the cancel, so an empty directory means it
            // was deleted.
            assertEquals(emptyList<String>(), outputDir.list()!!.toList())
        }
    }
}
