// Stands in for the native half (libtess) of tess-two's TessBaseAPI, PageIterator and ResultIterator: Debian's Tesseract through tess4j.
package io.gallero.stubs

import com.googlecode.tesseract.android.PageIterator
import com.googlecode.tesseract.android.ResultIterator
import com.googlecode.tesseract.android.TessBaseAPI
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** One TessBaseAPI's native state: its Tesseract engine and the image set last. */
internal class TessApiState(val session: TesseractSession) {
    var image: PixImage? = null
}

/**
 * TessBaseAPI's native methods, each handed on to Tesseract's C API. tess-two's data path is the
 * directory that holds the tessdata folder, as in the Tesseract 3 it was built on; Tesseract 5
 * takes the tessdata folder itself.
 */
@Implements(TessBaseAPI::class)
class ShadowTessBaseAPI {

    private fun state(nativeData: Long): TessApiState =
        NativeHandles.get(nativeData) ?: throw IllegalStateException("TessBaseAPI has no native instance")

    @Implementation
    fun nativeConstruct(): Long = NativeHandles.put(TessApiState(TesseractSession()))

    @Implementation
    fun nativeInit(nativeData: Long, dataPath: String, language: String): Boolean =
        state(nativeData).session.init(File(dataPath, "tessdata").path, language)

    @Implementation
    fun nativeInitOem(nativeData: Long, dataPath: String, language: String, ocrEngineMode: Int): Boolean =
        state(nativeData).session.init(File(dataPath, "tessdata").path, language, ocrEngineMode)

    @Implementation
    fun nativeSetPageSegMode(nativeData: Long, mode: Int) = state(nativeData).session.setPageSegMode(mode)

    @Implementation
    fun nativeSetImagePix(nativeData: Long, nativePix: Long) {
        val image = NativeHandles.get<PixImage>(nativePix) ?: return
        val state = state(nativeData)
        state.session.setImage(image.pixels, image.width, image.height)
        state.image = image
    }

    @Implementation
    fun nativeGetUTF8Text(nativeData: Long): String? = state(nativeData).session.text()

    @Implementation
    fun nativeMeanConfidence(nativeData: Long): Int = state(nativeData).session.meanConfidence()

    /** The image set last, thresholded to black and white as Tesseract does before recognition. */
    @Implementation
    fun nativeGetThresholdedImage(nativeData: Long): Long =
        state(nativeData).image?.let { NativeHandles.put(it.thresholded()) } ?: 0L

    @Implementation
    fun nativeGetResultIterator(nativeData: Long): Long =
        state(nativeData).session.resultIterator()?.let { NativeHandles.put(it) } ?: 0L

    @Implementation
    fun nativeClear(nativeData: Long) {
        val state = state(nativeData)
        state.session.clear()
        state.image = null
    }

    @Implementation
    fun nativeEnd(nativeData: Long) {
        (NativeHandles.remove(nativeData) as TessApiState?)?.session?.end()
    }

    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            // Skips System.loadLibrary of tess-two's native libraries and nativeClassInit.
        }
    }
}

/** PageIterator's native methods, on Tesseract's page iterator. */
@Implements(PageIterator::class)
class ShadowPageIterator {
    companion object {
        private fun iterator(handle: Long): TesseractSession.ResultIterator =
            NativeHandles.get(handle) ?: throw IllegalStateException("Iterator has no native instance")

        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            // Skips System.loadLibrary of tess-two's native libraries.
        }

        @JvmStatic
        @Implementation
        fun nativeBegin(nativeIterator: Long) = iterator(nativeIterator).begin()

        @JvmStatic
        @Implementation
        fun nativeNext(nativeIterator: Long, level: Int): Boolean = iterator(nativeIterator).next(level)

        /** left, top, right, bottom in pixels; all zero where the level has no element. */
        @JvmStatic
        @Implementation
        fun nativeBoundingBox(nativeIterator: Long, level: Int): IntArray =
            iterator(nativeIterator).boundingBox(level) ?: IntArray(4)
    }
}

/** ResultIterator's native methods, on Tesseract's result iterator. */
@Implements(ResultIterator::class)
class ShadowResultIterator {
    companion object {
        private fun iterator(handle: Long): TesseractSession.ResultIterator =
            NativeHandles.get(handle) ?: throw IllegalStateException("Iterator has no native instance")

        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            // Skips System.loadLibrary of tess-two's native libraries.
        }

        @JvmStatic
        @Implementation
        fun nativeGetUTF8Text(nativeIterator: Long, level: Int): String? = iterator(nativeIterator).text(level)

        @JvmStatic
        @Implementation
        fun nativeConfidence(nativeIterator: Long, level: Int): Float = iterator(nativeIterator).confidence(level)

        @JvmStatic
        @Implementation
        fun nativeDelete(nativeIterator: Long) {
            (NativeHandles.remove(nativeIterator) as TesseractSession.ResultIterator?)?.delete()
        }
    }
}
