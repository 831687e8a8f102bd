// Stand-in helper: the PDF writer of the PDF stand-ins (Apache PDFBox): page size, direction, fit, resampling, attributes, binarized pages, an invisible text layer.
package io.gallero.stubs

import android.graphics.PointF
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Builds one PDF document page by page, one image per page, laid out as a PDF configuration asks
 * (names of the SDK's PageSize, PageDirection, PageFit and ResamplingMethod values).
 */
internal class PdfPageWriter(
    private val pageSize: String,
    private val pageDirection: String,
    private val pageFit: String,
    private val dpi: Int,
    private val jpegQuality: Int,
    private val resampling: String,
    attributes: Map<String, String>
) {
    /** A word of the text layer: its text and outline, normalized to the image (0..1). */
    class Word(val text: String, val polygon: List<PointF>)

    private val document = PDDocument()
    private val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)

    init {
        document.documentInformation.apply {
            author = attributes["author"]
            creator = attributes["creator"]
            title = attributes["title"]
            subject = attributes["subject"]
            keywords = attributes["keywords"]
        }
    }

    /**
     * Appends [image] as a page: black and white (CCITT G4) when [binarize], else as a JPEG of
     * the configured quality; with [words], each is written invisibly over its place.
     */
    fun addPage(image: BufferedImage, binarize: Boolean, words: List<Word> = emptyList()) {
        val imageWidthPt = image.width * 72f / dpi
        val imageHeightPt = image.height * 72f / dpi
        val mediaBox = pageBox(imageWidthPt, imageHeightPt)
        val placement = placement(mediaBox, imageWidthPt, imageHeightPt)
        val resampled = resample(image, placement)
        val pdfImage = if (binarize) {
            CCITTFactory.createFromImage(document, AwtImages.binarize(resampled))
        } else {
            JPEGFactory.createFromImage(document, resampled, jpegQuality.coerceIn(0, 100) / 100f)
        }
        val page = PDPage(mediaBox)
        document.addPage(page)
        PDPageContentStream(document, page).use { content ->
            content.saveGraphicsState()
            content.addRect(0f, 0f, mediaBox.width, mediaBox.height)
            content.clip()
            content.drawImage(pdfImage, placement.lowerLeftX, placement.lowerLeftY, placement.width, placement.height)
            content.restoreGraphicsState()
            words.forEach { writeInvisibleWord(content, it, placement) }
        }
    }

    /** Writes the document and returns its bytes. */
    fun finish(): ByteArray {
        val output = ByteArrayOutputStream()
        document.save(output)
        document.close()
        return output.toByteArray()
    }

    fun discard() = document.close()

    /** The page in points: the configured size turned to the direction, or the image's size. */
    private fun pageBox(imageWidthPt: Float, imageHeightPt: Float): PDRectangle {
        val size = when (pageSize) {
            "LETTER" -> PDRectangle.LETTER
            "LEGAL" -> PDRectangle.LEGAL
            "A3" -> PDRectangle.A3
            "A5" -> PDRectangle.A5
            "B4" -> PDRectangle(708.66f, 1000.63f)
            "B5" -> PDRectangle(498.9f, 708.66f)
            "EXECUTIVE" -> PDRectangle(521.86f, 756f)
            "CUSTOM" -> return PDRectangle(imageWidthPt, imageHeightPt)
            else -> PDRectangle.A4
        }
        val short = min(size.width, size.height)
        val long = max(size.width, size.height)
        val landscape = when (pageDirection) {
            "LANDSCAPE" -> true
            "AUTO" -> imageWidthPt > imageHeightPt
            else -> false
        }
        return if (landscape) PDRectangle(long, short) else PDRectangle(short, long)
    }

    /** Where the image goes on the page, in points from the lower left corner. */
    private fun placement(page: PDRectangle, imageWidthPt: Float, imageHeightPt: Float): PDRectangle {
        val (width, height) = when (pageFit) {
            "STRETCH" -> page.width to page.height
            "NONE" -> imageWidthPt to imageHeightPt
            "FILL_IN" -> max(page.width / imageWidthPt, page.height / imageHeightPt).let { imageWidthPt * it to imageHeightPt * it }
            else -> min(page.width / imageWidthPt, page.height / imageHeightPt).let { imageWidthPt * it to imageHeightPt * it }
        }
        return PDRectangle((page.width - width) / 2, (page.height - height) / 2, width, height)
    }

    /** With a resampling method, the image is scaled to the pixels its placement takes at the dpi. */
    private fun resample(image: BufferedImage, placement: PDRectangle): BufferedImage {
        val interpolation = when (resampling) {
            "NEAREST" -> RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
            "LINEAR", "AREA" -> RenderingHints.VALUE_INTERPOLATION_BILINEAR
            "CUBIC", "LANCZOS4" -> RenderingHints.VALUE_INTERPOLATION_BICUBIC
            else -> return image
        }
        val width = max(1, (placement.width / 72f * dpi).roundToInt())
        val height = max(1, (placement.height / 72f * dpi).roundToInt())
        if (width == image.width && height == image.height) return image
        val scaled = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = scaled.createGraphics()
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation)
        graphics.drawImage(image, 0, 0, width, height, null)
        graphics.dispose()
        return scaled
    }

    /** Writes [word] in invisible text over its box, its size and width stretched to the box. */
    private fun writeInvisibleWord(content: PDPageContentStream, word: Word, placement: PDRectangle) {
        val text = word.text.trim().filter { canEncode(it) }
        if (text.isEmpty() || word.polygon.isEmpty()) return
        val left = placement.lowerLeftX + word.polygon.minOf { it.x } * placement.width
        val right = placement.lowerLeftX + word.polygon.maxOf { it.x } * placement.width
        val top = placement.upperRightY - word.polygon.minOf { it.y } * placement.height
        val bottom = placement.upperRightY - word.polygon.maxOf { it.y } * placement.height
        val fontSize = max(1f, top - bottom)
        val textWidth = font.getStringWidth(text) / 1000f * fontSize
        content.beginText()
        content.setRenderingMode(RenderingMode.NEITHER)
        content.setFont(font, fontSize)
        if (textWidth > 0f) content.setHorizontalScaling((right - left) / textWidth * 100f)
        content.newLineAtOffset(left, bottom)
        content.showText(text)
        content.endText()
    }

    private fun canEncode(char: Char): Boolean = try {
        font.encode(char.toString())
        true
    } catch (e: IllegalArgumentException) {
        false
    }
}
