/*
 * Wraps the native medical certificate recognizer as a MedicalCertificateScanner. create() runs
 * the native init first and starts the disposing timer only once init has succeeded; run() then
 * passes each scan through runDisposing.
 */
package io.gallero.sdk.medicalcertificate

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * The [MedicalCertificateScanner] backed by the SDK's native form recognizer, released after a
 * while without use.
 */
public class GalleroSdkMedicalCertificateScanner private constructor() : SelfDisposable(), MedicalCertificateScanner {

    override fun init(): Result<Unit> = initNative()

    /**
     * Synchronized, so concurrent scans on one scanner run one at a time.
     */
    @Synchronized
    override fun run(
        image: ImageRef,
        parameters: MedicalCertificateScanningParameters
    ): Result<MedicalCertificateScanningResult> = runDisposing { runNative(image, parameters) }

    private external fun initNative(): Result<Unit>

    private external fun runNative(
        image: ImageRef,
        parameters: MedicalCertificateScanningParameters
    ): Result<MedicalCertificateScanningResult>

    public override external fun disposeNative()

    public companion object {
        @JvmStatic
        public fun create(): Result<GalleroSdkMedicalCertificateScanner> {
            val scanner = GalleroSdkMedicalCertificateScanner()
            val result = scanner.init()
            // A failed init is returned as it is, so no scanner is handed out and no timer is
            // started.
            if (result is Result.Failure) return result
            scanner.startDisposingTimer()
            return Result.Success(scanner)
        }
    }
}
