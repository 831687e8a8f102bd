package io.gallero.sdk.vin

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * The [VinScanner] backed by the SDK's native VIN recognizer, which is set up with a copy of
 * the configuration and released after a while without use.
 */
public class GalleroSdkVinScanner private constructor(configuration: VinScannerConfiguration) : SelfDisposable(), VinScanner {

    /**
     * The scanner keeps its own copy, so later edits to the caller's object do not reach it.
     */
    private var configuration: VinScannerConfiguration = configuration.clone()

    override fun copyCurrentConfiguration(): VinScannerConfiguration = configuration.clone()

    override fun init(): Result<Unit> = initNative(configuration)

    @Synchronized
    override fun run(image: ImageRef): Result<VinScannerResult> = runDisposing { runNative(image) }

    @Synchronized
    override fun setConfiguration(configuration: VinScannerConfiguration): Result<Unit> {
        // The stored copy is replaced only once the native side has accepted the configuration.
        val result = initNative(configuration)
        if (result is Result.Failure) return result

        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    private external fun initNative(configuration: VinScannerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<VinScannerResult>

    public override external fun disposeNative()

    public companion object {
        @JvmStatic
        public fun create(
            configuration: VinScannerConfiguration = VinScannerConfiguration()
        ): Result<GalleroSdkVinScanner> {
            val scanner = GalleroSdkVinScanner(configuration)
            val result = scanner.init()
            // A failed init returns only the failure, and the caller never receives the scanner.
            if (result is Result.Failure) return result
            scanner.startDisposingTimer()
            return Result.Success(scanner)
        }
    }
}
