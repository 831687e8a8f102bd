// Stand-in helper: the SDK's OCR page (blocks, lines, words with normalized boxes) recognized by Tesseract, for the stand-ins of the SDK's own OCR engine.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.ocr.Block
import io.gallero.sdk.ocr.Line
import io.gallero.sdk.ocr.OcrElement
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.ocr.Word
import io.gallero.sdk.ocr.utils.OcrUtils
import java.io.File

/**
 * Recognizes a bitmap with Tesseract, in place of the SDK's own OCR engine: English from the
 * machine's tessdata, automatic page segmentation.
 */
internal object OcrPages {
    private const val LEVEL_BLOCK = 0
    private const val LEVEL_LINE = 2
    private const val LEVEL_WORD = 3
    private const val PSM_AUTO = 3

    /** A Tesseract engine loaded with the machine's English data, or null when there is none. */
    fun openEngine(): TesseractSession? {
        val tessdata: File = TesseractSession.machineTessdata() ?: return null
        val session = TesseractSession()
        if (!session.init(tessdata.path, "eng")) {
            session.end()
            return null
        }
        session.setPageSegMode(PSM_AUTO)
        return session
    }

    /** The OCR page of [bitmap]: its text and its blocks, lines and words, boxes normalized to 0..1. */
    fun recognize(session: TesseractSession, bitmap: Bitmap): Page {
        session.setImage(bitmap)
        val text = session.text() ?: ""
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        fun polygon(element: TesseractSession.Element): List<PointF> {
            val left = element.left / width
            val top = element.top / height
            val right = element.right / width
            val bottom = element.bottom / height
            return listOf(PointF(left, top), PointF(right, top), PointF(right, bottom), PointF(left, bottom))
        }
        val blocks = session.elements(LEVEL_BLOCK).map { Block(it.text.trim(), it.confidence, polygon(it), emptyList()) }
        val lines = session.elements(LEVEL_LINE).map { Line(it.text.trim(), it.confidence, polygon(it), emptyList()) }
        val words = session.elements(LEVEL_WORD).map { Word(it.text.trim(), it.confidence, polygon(it), emptyList()) }
        val fullImage = listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))
        return Page(text, session.meanConfidence().toDouble(), fullImage, OcrUtils.buildTreeStructure(blocks, lines, words))
    }

    /** Every word of [page], in reading order. */
    fun words(page: Page): List<Word> {
        val words = mutableListOf<Word>()
        fun collect(element: OcrElement) {
            if (element is Word) words.add(element) else element.children.forEach { collect(it) }
        }
        page.blocks.forEach { collect(it) }
        return words
    }
}
