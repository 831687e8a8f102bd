/*
 * Implements IMcScannerFactory by delegating each call to the scanner's own create.
 */
package io.gallero.sdk.mc

import io.gallero.common.Result
import io.gallero.sdk.medicalcertificate.GalleroSdkMedicalCertificateScanner
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanner

/**
 * Creates the native-backed [GalleroSdkMedicalCertificateScanner].
 */
class McScannerFactory : IMcScannerFactory {
    /**
     * Each call builds a new scanner, or returns only the failure of its native init.
     */
    override fun create(): Result<MedicalCertificateScanner> = GalleroSdkMedicalCertificateScanner.create()
}
