/*
 * Builds PDFs from ImageRefs with PdfGenerator and OcrPdfGenerator, then loads the bytes with
 * PDFBox to check page sizes, document attributes, whether each page image is binarized, and the
 * text layer from OCR. Each generator is driven in the order beginRender, addPage for each image,
 * then endRender.
 */
package io.gallero.sdk.pdfgeneration

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PdfGeneratorTest {

    private fun image(width: Int, height: Int, vararg lines: String) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        Canvas(this).apply {
            drawColor(Color.rgb(250, 240, 200))
            val paint = Paint().apply { color = Color.BLACK; textSize = 56f; isAntiAlias = true }
            lines.forEachIndexed { index, line -> drawText(line, 40f, 100f + index * 90f, paint) }
        }
    }

    /**
     * single() fails unless the page holds exactly one image XObject.
     */
    private fun imageOf(page: PDPage): PDImageXObject =
        page.resources.xObjectNames.map { page.resources.getXObject(it) }.filterIsInstance<PDImageXObject>().single()

    @Test
    fun imagesBecomePagesOfTheConfiguredSizeWithTheAttributesBinarizedWhenAsked() {
        val output = ByteArrayOutputStream()
        val generator = PdfGenerator.createPdfGenerator().getOrThrow()
        // AUTO direction turns LETTER, 612x792 pt, to landscape for the wide 800x400 image and
        // keeps it portrait for the 400x800 one.
        val configuration = PdfConfiguration(
            attributes = PdfAttributes(author = "Test author", title = "Receipts"),
            pageSize = PageSize.LETTER,
            pageDirection = PageDirection.AUTO
        )

        generator.beginRender(output, configuration).getOrThrow()
        ImageRef.fromBitmap(image(800, 400, "WIDE")).use { generator.addPage(it).getOrThrow() }
        ImageRef.fromBitmap(image(400, 800, "TALL")).use { generator.addPage(it, PageBinarization.ENABLED).getOrThrow() }
        generator.endRender().getOrThrow()
        // dispose comes after endRender, once the output has been written.
        generator.dispose()

        Loader.loadPDF(output.toByteArray()).use { pdf ->
            assertEquals(listOf(792f to 612f, 612f to 792f), pdf.pages.map { it.mediaBox.width to it.mediaBox.height })
            assertEquals("Test author", pdf.documentInformation.author)
            assertEquals("Receipts", pdf.documentInformation.title)
            // The binarized second page stores one bit per component; the first keeps eight.
            assertEquals(listOf(8, 1), pdf.pages.map { imageOf(it).bitsPerComponent })
        }
    }

    @Test
    fun theOcrGeneratorLaysTheRecognizedWordsOverThePage() {
        val output = ByteArrayOutputStream()
        val generator = OcrPdfGenerator.createOcrPdfGenerator().getOrThrow()

        generator.beginRender(output, PdfConfiguration()).getOrThrow()
        // addPage on the OCR generator returns the recognized page, which is checked against the
        // text drawn on the image.
        val page = ImageRef.fromBitmap(image(900, 400, "DELIVERY NOTE", "PARCEL 42")).use { generator.addPage(it).getOrThrow() }
        generator.endRender().getOrThrow()

        assertTrue(page.text, page.text.contains("DELIVERY NOTE"))
        Loader.loadPDF(output.toByteArray()).use { pdf ->
            val text = PDFTextStripper().getText(pdf)
            // PDFTextStripper reads the PDF's text, so both drawn lines must be in the file as
            // text, not only as pixels.
            assertTrue(text, text.contains("DELIVERY NOTE") && text.contains("PARCEL 42"))
        }
    }
}
