package io.gallero.sdk.mc

import io.gallero.common.Result
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanner

/**
 * Creates [MedicalCertificateScanner]s; provided by the SDK's dependency graph.
 */
interface IMcScannerFactory {
    fun create(): Result<MedicalCertificateScanner>
}
