// Stands in for the native half of the SDK's own OCR engine (GalleroSdkOcrEngine): Tesseract through tess4j.
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ocr.GalleroSdkOcrEngine
import io.gallero.sdk.ocr.Page
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * The engine is a Tesseract instance with the machine's English data; a run recognizes the
 * image's pixels into an OCR page.
 */
@Implements(GalleroSdkOcrEngine::class)
class ShadowGalleroSdkOcrEngine {
    @RealObject
    private lateinit var realEngine: GalleroSdkOcrEngine

    private var session: TesseractSession? = null
    private var handle = 0L

    @Implementation
    fun initNative(): Result<Unit> {
        val engine = OcrPages.openEngine() ?: return Result.ComponentUnavailableError("No OCR language data found")
        session?.end()
        session = engine
        handle = NativeHandles.put(engine)
        ReflectionHelpers.setField(realEngine, "nativeImplPtr", handle)
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
        session?.end()
        session = null
        NativeHandles.remove(handle)
    }

    @Implementation
    fun runNative(image: ImageRef): Result<Page> {
        val engine = session ?: return Result.IllegalStateError("OCR engine is not initialized")
        val bitmap = when (val result = image.toBitmap()) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        return Result.Success(OcrPages.recognize(engine, bitmap))
    }
}
