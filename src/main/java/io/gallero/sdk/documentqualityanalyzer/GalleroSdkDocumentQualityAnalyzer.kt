/*
 * Wraps a native document quality analyzer behind a Result-returning API. create builds an
 * instance and calls init, which hands the stored configuration to initNative. Only if that
 * succeeds does create start the disposing timer and return the instance. run and setConfiguration
 * are synchronized, so only one of them uses the native analyzer at a time.
 */
package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * Analyzes the quality of a document inside an image.
 *
 * Instances are created with [create], which initializes the native analyzer with a copy of the
 * given configuration. [run] takes an [ImageRef] and returns a [DocumentQualityAnalyzerResult].
 */
public class GalleroSdkDocumentQualityAnalyzer private constructor(
        configuration: DocumentQualityAnalyzerConfiguration
) : SelfDisposable(), DocumentQualityAnalyzer {

    private var configuration = configuration.clone()

    override fun copyCurrentConfiguration(): DocumentQualityAnalyzerConfiguration = configuration.clone()


    override fun init(): Result<Unit> = initNative(configuration)

    @Synchronized
    override fun run(image: ImageRef): Result<DocumentQualityAnalyzerResult> = runDisposing { runNative(image) }

    @Synchronized
    override fun setConfiguration(configuration: DocumentQualityAnalyzerConfiguration): Result<Unit> {
        val result = initNative(configuration)
        // On failure the stored configuration is kept, even though initNative has already been
        // called with the new one.
        if (result is Result.Failure) return result

        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    private external fun initNative(configuration: DocumentQualityAnalyzerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<DocumentQualityAnalyzerResult>

    public override external fun disposeNative()


    public companion object {

        @JvmStatic
        public fun create(configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration())
                : Result<GalleroSdkDocumentQualityAnalyzer> {
            val documentQualityAnalyzer = GalleroSdkDocumentQualityAnalyzer(configuration)

            val result = documentQualityAnalyzer.init()
            // When init fails, the failure is returned and the new instance is dropped without its
            // disposing timer being started.
            if (result is Result.Failure) return result

            documentQualityAnalyzer.startDisposingTimer()
            return Result.Success(documentQualityAnalyzer)
        }

    }

}
