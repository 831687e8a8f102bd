// Stand-in helper: one Tesseract instance of Debian's libtesseract, driven through tess4j (JNA).
package io.gallero.stubs

import android.graphics.Bitmap
import com.sun.jna.Pointer
import net.sourceforge.tess4j.ITessAPI
import net.sourceforge.tess4j.TessAPI
import java.io.File
import java.nio.ByteBuffer
import java.nio.IntBuffer

/**
 * One Tesseract engine (TessBaseAPI of Tesseract's C API) with the calls the OCR stand-ins need:
 * init with a tessdata directory and languages, set an image, read text, confidences and the
 * elements (blocks, paragraphs, lines, words) with their pixel boxes.
 */
internal class TesseractSession {

    /** One recognized element: its text, confidence (0..100) and box in image pixels. */
    data class Element(val text: String, val confidence: Float, val left: Int, val top: Int, val right: Int, val bottom: Int)

    private val api: TessAPI = TessAPI.INSTANCE
    private val handle: ITessAPI.TessBaseAPI = api.TessBaseAPICreate()

    private var recognized = false

    /**
     * Loads [language] ("eng", "eng+deu") from [tessdata], the directory holding the
     * .traineddata files. Returns false when Tesseract cannot load them.
     */
    fun init(tessdata: String, language: String, oem: Int = ITessAPI.TessOcrEngineMode.OEM_DEFAULT): Boolean {
        return api.TessBaseAPIInit2(handle, tessdata, language, oem) == 0
    }

    fun setPageSegMode(mode: Int) = api.TessBaseAPISetPageSegMode(handle, mode)

    /** Sets one of Tesseract's variables (for example tessedit_char_whitelist); false when unknown. */
    fun setVariable(name: String, value: String): Boolean = api.TessBaseAPISetVariable(handle, name, value) == 1

    /** Hands [bitmap]'s pixels to Tesseract; recognition runs on the next read. */
    fun setImage(bitmap: Bitmap) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        setImage(pixels, bitmap.width, bitmap.height)
    }

    /** Hands ARGB [pixels] to Tesseract as 24-bit RGB (Tesseract copies them). */
    fun setImage(pixels: IntArray, width: Int, height: Int) {
        val buffer = ByteBuffer.allocateDirect(width * height * 3)
        for (color in pixels) {
            buffer.put((color shr 16 and 0xff).toByte())
            buffer.put((color shr 8 and 0xff).toByte())
            buffer.put((color and 0xff).toByte())
        }
        buffer.flip()
        api.TessBaseAPISetImage(handle, buffer, width, height, 3, width * 3)
        recognized = false
    }

    /** Restricts recognition to a rectangle of the image, in pixels. */
    fun setRectangle(left: Int, top: Int, width: Int, height: Int) {
        api.TessBaseAPISetRectangle(handle, left, top, width, height)
        recognized = false
    }

    /** Recognizes the image if not done yet and returns its text, lines ending in line breaks. */
    fun text(): String? = api.TessBaseAPIGetUTF8Text(handle)?.let {
        recognized = true
        readText(it)
    }

    /** The mean word confidence of the page, 0..100. */
    fun meanConfidence(): Int = api.TessBaseAPIMeanTextConf(handle)

    /** A result iterator over the recognized page (recognizing it first), or null. */
    fun resultIterator(): ResultIterator? {
        ensureRecognized()
        val iterator = api.TessBaseAPIGetIterator(handle) ?: return null
        return ResultIterator(api, iterator)
    }

    /** Every element at [level] (0 block, 1 paragraph, 2 line, 3 word), in reading order. */
    fun elements(level: Int): List<Element> {
        val iterator = resultIterator() ?: return emptyList()
        val elements = mutableListOf<Element>()
        try {
            iterator.begin()
            do {
                val text = iterator.text(level) ?: continue
                val box = iterator.boundingBox(level) ?: continue
                elements.add(Element(text, iterator.confidence(level), box[0], box[1], box[2], box[3]))
            } while (iterator.next(level))
        } finally {
            iterator.delete()
        }
        return elements
    }

    fun clear() {
        api.TessBaseAPIClear(handle)
        recognized = false
    }

    /** Frees the engine; the session is not usable afterwards. */
    fun end() {
        api.TessBaseAPIEnd(handle)
        api.TessBaseAPIDelete(handle)
    }

    /** Runs recognition once per image; the readers below need it done. */
    private fun ensureRecognized() {
        if (!recognized) {
            api.TessBaseAPIRecognize(handle, null)
            recognized = true
        }
    }

    private fun readText(pointer: Pointer): String {
        val text = pointer.getString(0, "UTF-8")
        api.TessDeleteText(pointer)
        return text
    }

    /**
     * Tesseract's result iterator (which is also its page iterator).
     */
    class ResultIterator(private val api: TessAPI, private val iterator: ITessAPI.TessResultIterator) {
        private val pageIterator: ITessAPI.TessPageIterator = api.TessResultIteratorGetPageIterator(iterator)

        fun begin() = api.TessPageIteratorBegin(pageIterator)

        fun next(level: Int): Boolean = api.TessPageIteratorNext(pageIterator, level) == 1

        /** left, top, right, bottom in image pixels, or null where the level has no element. */
        fun boundingBox(level: Int): IntArray? {
            val left = IntBuffer.allocate(1)
            val top = IntBuffer.allocate(1)
            val right = IntBuffer.allocate(1)
            val bottom = IntBuffer.allocate(1)
            if (api.TessPageIteratorBoundingBox(pageIterator, level, left, top, right, bottom) != 1) return null
            return intArrayOf(left.get(0), top.get(0), right.get(0), bottom.get(0))
        }

        fun text(level: Int): String? = api.TessResultIteratorGetUTF8Text(iterator, level)?.let {
            val text = it.getString(0, "UTF-8")
            api.TessDeleteText(it)
            text
        }

        fun confidence(level: Int): Float = api.TessResultIteratorConfidence(iterator, level)

        fun delete() = api.TessResultIteratorDelete(iterator)
    }

    companion object {
        /**
         * The machine's tessdata directory (Debian's tesseract-ocr-eng, or TESSDATA_PREFIX), where
         * the stand-in of the SDK's own OCR engine finds its language data.
         */
        fun machineTessdata(): File? =
            listOfNotNull(
                System.getenv("TESSDATA_PREFIX"),
                "/usr/share/tesseract-ocr/5/tessdata",
                "/usr/share/tesseract-ocr/4.00/tessdata",
                "/usr/share/tessdata"
            ).map { File(it) }.firstOrNull { File(it, "eng.traineddata").isFile }
    }
}
