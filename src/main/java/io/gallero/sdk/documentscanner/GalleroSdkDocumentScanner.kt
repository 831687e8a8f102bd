package io.gallero.sdk.documentscanner

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor

/**
 * The [DocumentScanner] of the SDK's native library.
 *
 * Instances are created with [create], which sets the native detector up with a copy of the
 * given configuration. [run] finds the document; [scan] also crops it out of the image.
 */
class GalleroSdkDocumentScanner private constructor(
    configuration: DocumentScannerConfiguration
) : SelfDisposable(), DocumentScanner {

    /**
     * Kept as a copy, so later changes to the caller's object do not alter what the native
     * detector was set up with.
     */
    private var configuration = configuration.clone()

    override fun copyCurrentConfiguration(): DocumentScannerConfiguration = configuration.clone()

    override fun init(): Result<Unit> = initNative(configuration)

    @Synchronized
    override fun run(image: ImageRef): Result<DocumentDetectionResult> = runDisposing { runNative(image) }

    /**
     * Crops only when corners were found; the result then owns the cropped image. A failed crop
     * fails the whole scan.
     */
    @Synchronized
    override fun scan(image: ImageRef): Result<DocumentScanningResult> {
        val detection = run(image)
        if (detection is Result.Failure) return detection
        val detectionResult = detection.getOrThrow()
        if (detectionResult.pointsNormalized.size != 4) return Result.Success(DocumentScanningResult(detectionResult))

        val cropped = GalleroSdkImageProcessor.create().crop(image, detectionResult.pointsNormalized)
        if (cropped is Result.Failure) return cropped
        return Result.Success(DocumentScanningResult(detectionResult, cropped.getOrThrow()))
    }

    /**
     * The native side is set up first; the stored copy is replaced only on success, so after a
     * failure it still matches the last working setup.
     */
    @Synchronized
    override fun setConfiguration(configuration: DocumentScannerConfiguration): Result<Unit> {
        val result = initNative(configuration)
        if (result is Result.Failure) return result

        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    private external fun initNative(configuration: DocumentScannerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<DocumentDetectionResult>

    public override external fun disposeNative()

    companion object {
        /** Returns the failure of the native setup, if any, instead of a half-made scanner. */
        @JvmStatic
        fun create(configuration: DocumentScannerConfiguration = DocumentScannerConfiguration.default()): Result<GalleroSdkDocumentScanner> {
            val documentScanner = GalleroSdkDocumentScanner(configuration)

            val result = documentScanner.init()
            if (result is Result.Failure) return result

            documentScanner.startDisposingTimer()
            return Result.Success(documentScanner)
        }
    }
}
