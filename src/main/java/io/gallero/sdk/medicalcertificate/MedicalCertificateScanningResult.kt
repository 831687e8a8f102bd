package io.gallero.sdk.medicalcertificate

/**
 * Result of scanning a medical certificate (the German certificate of incapacity for work).
 */
data class MedicalCertificateScanningResult(
    /**
     * True when the page was recognized as the certificate form.
     */
    val scanningSuccessful: Boolean,
    /**
     * The dates written on the form, as read (DD.MM.YYYY), in reading order; empty when dates were
     * not asked for.
     */
    val dates: List<String> = emptyList()
)
