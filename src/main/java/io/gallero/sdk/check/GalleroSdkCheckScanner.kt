package io.gallero.sdk.check

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * The [CheckScanner] backed by the SDK's native check recognizer, which is set up with a copy of
 * the configuration and released after a while without use.
 */
public class GalleroSdkCheckScanner private constructor(configuration: CheckScannerConfiguration) : SelfDisposable(), CheckScanner {

    /**
     * The scanner keeps its own copy, so later edits to the caller's object do not reach it.
     */
    private var configuration: CheckScannerConfiguration = configuration.clone()

    override fun copyCurrentConfiguration(): CheckScannerConfiguration = configuration.clone()

    override fun init(): Result<Unit> = initNative(configuration)

    @Synchronized
    override fun run(image: ImageRef): Result<CheckScanningResult> = runDisposing { runNative(image) }

    @Synchronized
    override fun setConfiguration(configuration: CheckScannerConfiguration): Result<Unit> {
        // The stored copy is replaced only once the native side has accepted the configuration.
        val result = initNative(configuration)
        if (result is Result.Failure) return result

        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    private external fun initNative(configuration: CheckScannerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<CheckScanningResult>

    public override external fun disposeNative()

    public companion object {
        @JvmStatic
        public fun create(
            configuration: CheckScannerConfiguration = CheckScannerConfiguration()
        ): Result<GalleroSdkCheckScanner> {
            val scanner = GalleroSdkCheckScanner(configuration)
            val result = scanner.init()
            // A failed init returns only the failure, and the caller never receives the scanner.
            if (result is Result.Failure) return result
            scanner.startDisposingTimer()
            return Result.Success(scanner)
        }
    }
}
