package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef

/**
 * The [DocumentDataExtractor] backed by the SDK's native document recognizer, which is set up with
 * a copy of the configuration and released after a while without use.
 */
public class GalleroSdkDocumentDataExtractor private constructor(
    configuration: DocumentDataExtractorConfiguration
) : SelfDisposable(), DocumentDataExtractor {

    /**
     * The extractor keeps its own copy, so later edits to the caller's object do not reach it.
     */
    private var configuration: DocumentDataExtractorConfiguration = configuration.clone()

    override fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration = configuration.clone()

    override fun init(): Result<Unit> = initNative(configuration)

    @Synchronized
    override fun run(image: ImageRef): Result<DocumentDataExtractionResult> = runDisposing { runNative(image) }

    @Synchronized
    override fun verifyDocument(documentParts: List<GenericDocument>): Result<DocumentVerificationReport> =
        runDisposing { verifyDocumentNative(documentParts) }

    @Synchronized
    override fun clearResult() = runDisposingNoFail { clearResultNative() }

    @Synchronized
    override fun setConfiguration(configuration: DocumentDataExtractorConfiguration): Result<Unit> {
        // The stored copy is replaced only once the native side has accepted the configuration.
        val result = initNative(configuration)
        if (result is Result.Failure) return result

        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    private external fun initNative(configuration: DocumentDataExtractorConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<DocumentDataExtractionResult>

    private external fun verifyDocumentNative(documentParts: List<GenericDocument>): Result<DocumentVerificationReport>

    private external fun clearResultNative()

    public override external fun disposeNative()

    public companion object {
        @JvmStatic
        public fun create(
            configuration: DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration()
        ): Result<GalleroSdkDocumentDataExtractor> {
            val extractor = GalleroSdkDocumentDataExtractor(configuration)
            val result = extractor.init()
            // A failed init returns only the failure, and the caller never receives the extractor.
            if (result is Result.Failure) return result
            extractor.startDisposingTimer()
            return Result.Success(extractor)
        }
    }
}
