// Stand-in helper for the SDK's native text recognition in the recognizers: Debian's Tesseract (a TesseractSession) at three levels.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Reads the text in a Bitmap once per call and returns it at three levels: lines, words and
 * characters, each with its box in the bitmap's pixels and a confidence from 0 to 1.
 */
internal object RecognizerOcr {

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
        val tessdata = TesseractSession.machineTessdata() ?: error("No tessdata with eng.traineddata on this machine")
        val session = TesseractSession()
        try {
            check(session.init(tessdata.path, "eng")) { "Tesseract could not load English from $tessdata" }
            session.setPageSegMode(pageSegMode)
            whitelist?.let { session.setVariable("tessedit_char_whitelist", it) }
            session.setImage(bitmap)
            fun items(level: Int) = session.elements(level)
                .filter { it.text.isNotBlank() }
                .map { Item(it.text.trim(), Rect(it.left, it.top, it.right, it.bottom), it.confidence / 100.0) }
            return Reading(items(LINE), items(WORD), items(SYMBOL))
        } finally {
            session.end()
        }
    }

    // Tesseract's page iterator levels.
    private const val LINE = 2
    private const val WORD = 3
    private const val SYMBOL = 4
}
