// Stand-in helper for the SDK's native text recognition in the recognizers: Debian's Tesseract through tess4j.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.sun.jna.Pointer
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel
import net.sourceforge.tess4j.TessAPI
import java.nio.ByteBuffer
import java.nio.IntBuffer

/**
 * Reads the text in a Bitmap with Tesseract, once per call, and returns it at three levels: lines,
 * words and characters, each with its box in the bitmap's pixels and a confidence from 0 to 1.
 */
internal object RecognizerOcr {

    /**
     * Where Debian's tesseract-ocr-eng puts the English model; TESSDATA_PREFIX overrides it.
     */
    private val tessdata: String = System.getenv("TESSDATA_PREFIX") ?: "/usr/share/tesseract-ocr/5/tessdata"

    class Item(val text: String, val box: Rect, val confidence: Double)

    class Reading(val lines: List<Item>, val words: List<Item>, val symbols: List<Item>) {
        /**
         * The items of [items] whose box centre lies in [box].
         */
        fun inside(items: List<Item>, box: Rect): List<Item> =
            items.filter { box.contains(it.box.centerX(), it.box.centerY()) }
    }

    /**
     * Recognizes [bitmap]. [whitelist] limits the characters Tesseract may answer (for example the
     * MRZ alphabet); [pageSegMode] is Tesseract's page segmentation mode (3 = automatic layout,
     * 6 = one block of text).
     */
    @Synchronized
    fun read(bitmap: Bitmap, whitelist: String? = null, pageSegMode: Int = 3): Reading {
        val api = TessAPI.INSTANCE
        val handle = api.TessBaseAPICreate()
        try {
            check(api.TessBaseAPIInit3(handle, tessdata, "eng") == 0) { "Tesseract found no English model in $tessdata" }
            api.TessBaseAPISetPageSegMode(handle, pageSegMode)
            whitelist?.let { api.TessBaseAPISetVariable(handle, "tessedit_char_whitelist", it) }
            api.TessBaseAPISetImage(handle, grayPixels(bitmap), bitmap.width, bitmap.height, 1, bitmap.width)
            if (api.TessBaseAPIRecognize(handle, null) != 0) return Reading(emptyList(), emptyList(), emptyList())
            val iterator = api.TessBaseAPIGetIterator(handle) ?: return Reading(emptyList(), emptyList(), emptyList())
            try {
                fun items(level: Int): List<Item> {
                    val page = api.TessResultIteratorGetPageIterator(iterator)
                    api.TessPageIteratorBegin(page)
                    val result = mutableListOf<Item>()
                    do {
                        val pointer: Pointer = api.TessResultIteratorGetUTF8Text(iterator, level) ?: continue
                        val text = pointer.getString(0, "UTF-8").trim()
                        api.TessDeleteText(pointer)
                        val l = IntBuffer.allocate(1); val t = IntBuffer.allocate(1)
                        val r = IntBuffer.allocate(1); val b = IntBuffer.allocate(1)
                        api.TessPageIteratorBoundingBox(page, level, l, t, r, b)
                        val confidence = api.TessResultIteratorConfidence(iterator, level) / 100.0
                        if (text.isNotEmpty()) result += Item(text, Rect(l[0], t[0], r[0], b[0]), confidence)
                    } while (api.TessPageIteratorNext(page, level) != 0)
                    return result
                }
                return Reading(
                    items(TessPageIteratorLevel.RIL_TEXTLINE),
                    items(TessPageIteratorLevel.RIL_WORD),
                    items(TessPageIteratorLevel.RIL_SYMBOL)
                )
            } finally {
                api.TessResultIteratorDelete(iterator)
            }
        } finally {
            api.TessBaseAPIEnd(handle)
            api.TessBaseAPIDelete(handle)
        }
    }

    /**
     * One luminance byte per pixel; transparent pixels count as white paper.
     */
    private fun grayPixels(bitmap: Bitmap): ByteBuffer {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = ByteBuffer.allocateDirect(width * height)
        for (pixel in pixels) {
            val alpha = Color.alpha(pixel) / 255.0
            val luminance = 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel)
            buffer.put((luminance * alpha + 255 * (1 - alpha)).toInt().coerceIn(0, 255).toByte())
        }
        buffer.flip()
        return buffer
    }
}
