package io.gallero.sdk.medicalcertificate

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Reads medical certificates (the German certificate of incapacity for work).
 */
interface MedicalCertificateScanner {
    /**
     * Scans one image with the given parameters.
     */
    fun run(image: ImageRef, parameters: MedicalCertificateScanningParameters): Result<MedicalCertificateScanningResult>
}
