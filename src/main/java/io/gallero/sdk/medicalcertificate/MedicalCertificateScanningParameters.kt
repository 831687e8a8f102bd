package io.gallero.sdk.medicalcertificate

/**
 * Parameters of one medical certificate scan.
 */
data class MedicalCertificateScanningParameters(
    /**
     * Whether the dates written on the form are read.
     *
     * Default: true
     */
    var recognizeDates: Boolean = true
) {
    companion object {
        @JvmStatic
        fun `default`(): MedicalCertificateScanningParameters = MedicalCertificateScanningParameters()
    }
}
