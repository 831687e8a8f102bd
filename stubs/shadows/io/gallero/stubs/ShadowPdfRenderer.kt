// Stands in for the native PDF engine behind Android's android.graphics.pdf.PdfRenderer: Apache PDFBox reads and renders the pages.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.FileInputStream
import java.io.IOException

/**
 * PdfRenderer on a PDF read by PDFBox: its page count, and pages that render into bitmaps.
 * A file that is not a PDF fails with an IOException, as on a device.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer

    internal var document: PDDocument? = null
    private var input: ParcelFileDescriptor? = null

    @Implementation
    @Throws(IOException::class)
    fun __constructor__(input: ParcelFileDescriptor) {
        val bytes = FileInputStream(input.fileDescriptor).readBytes()
        document = Loader.loadPDF(bytes)
        this.input = input
    }

    @Implementation
    fun getPageCount(): Int = openDocument().numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        if (index < 0 || index >= getPageCount()) throw IllegalArgumentException("Invalid page index")
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index)
        )
    }

    /** Closes the document and its file descriptor, as the platform's renderer does. */
    @Implementation
    fun close() {
        document?.close()
        document = null
        input?.close()
        input = null
    }

    internal fun openDocument(): PDDocument = document ?: throw IllegalStateException("Already closed")
}

/**
 * PdfRenderer.Page: the page's size in points (turned for a rotated page) and its rendering, by
 * PDFBox, into a bitmap.
 */
@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private var renderer: ShadowPdfRenderer? = null
    private var index = 0
    private var width = 0
    private var height = 0

    @Implementation
    fun __constructor__(pdfRenderer: PdfRenderer, index: Int) {
        val shadowRenderer = Shadow.extract<ShadowPdfRenderer>(pdfRenderer)
        val page = shadowRenderer.openDocument().getPage(index)
        val box = page.cropBox
        val turned = page.rotation % 180 != 0
        width = (if (turned) box.height else box.width).toInt()
        height = (if (turned) box.width else box.height).toInt()
        this.renderer = shadowRenderer
        this.index = index
    }

    @Implementation
    fun getIndex(): Int = index

    @Implementation
    fun getWidth(): Int = width

    @Implementation
    fun getHeight(): Int = height

    /**
     * Draws the page onto [destination]. Without a [transform] the page is scaled to fill the
     * bitmap; [destClip] limits drawing to a rectangle of the bitmap.
     */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val document = renderer?.openDocument() ?: throw IllegalStateException("Already closed")
        // The page is drawn on a transparent layer, then over the bitmap's own content.
        val layer = BufferedImage(destination.width, destination.height, BufferedImage.TYPE_INT_ARGB)
        val graphics = layer.createGraphics()
        graphics.background = java.awt.Color(0, 0, 0, 0)
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
        destClip?.let { graphics.clipRect(it.left, it.top, it.width(), it.height()) }
        if (transform != null) {
            val values = FloatArray(9)
            transform.getValues(values)
            graphics.transform(
                AffineTransform(
                    values[Matrix.MSCALE_X].toDouble(), values[Matrix.MSKEW_Y].toDouble(),
                    values[Matrix.MSKEW_X].toDouble(), values[Matrix.MSCALE_Y].toDouble(),
                    values[Matrix.MTRANS_X].toDouble(), values[Matrix.MTRANS_Y].toDouble()
                )
            )
            PDFRenderer(document).renderPageToGraphics(index, graphics, 1f)
        } else {
            PDFRenderer(document).renderPageToGraphics(
                index, graphics, destination.width.toFloat() / width, destination.height.toFloat() / height
            )
        }
        graphics.dispose()
        val image = AwtImages.toBufferedImage(destination)
        image.createGraphics().apply {
            drawImage(layer, 0, 0, null)
            dispose()
        }
        AwtImages.copyInto(image, destination)
    }

    @Implementation
    fun close() {
        renderer = null
    }
}
