package io.gallero.sdk.ocr

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * The SDK's own OCR engine (the engine mode GALLERO_OCR): recognizes the text of an image, with
 * no language blobs to choose, and returns it as an OCR [Page] with its blocks, lines and words.
 *
 * The native engine is created on first use and released after a while without calls
 * ([SelfDisposable]).
 */
class GalleroSdkOcrEngine private constructor() : SelfDisposable() {

    /**
     * Recognizes the text in [image].
     */
    @Synchronized
    fun run(image: ImageRef): Result<Page> = runDisposing {
        runNative(image)
    }

    override fun init(): Result<Unit> = initNative()

    external override fun disposeNative()

    private external fun initNative(): Result<Unit>

    private external fun runNative(image: ImageRef): Result<Page>

    companion object {
        /**
         * Creates the engine; a failed native init is returned and no engine is handed out.
         */
        @JvmStatic
        fun create(): Result<GalleroSdkOcrEngine> {
            val engine = GalleroSdkOcrEngine()
            val result = engine.init()
            if (result is Result.Failure) return result
            engine.startDisposingTimer()
            return Result.Success(engine)
        }
    }
}
