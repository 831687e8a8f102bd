// Stand-in for the SDK's native medical certificate recognizer (GalleroSdkMedicalCertificateScanner): plain, Tesseract reads the page's title and dates.
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.medicalcertificate.GalleroSdkMedicalCertificateScanner
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanningParameters
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanningResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * The form's fields and checkboxes are not read: a page counts as the certificate when its title
 * ("Arbeitsunfähigkeitsbescheinigung", read without the umlaut) is on it, and its dates are
 * collected in reading order.
 */
@Implements(GalleroSdkMedicalCertificateScanner::class)
class ShadowGalleroSdkMedicalCertificateScanner {

    @RealObject
    private lateinit var real: GalleroSdkMedicalCertificateScanner

    @Implementation
    protected fun initNative(): Result<Unit> {
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef, parameters: MedicalCertificateScanningParameters): Result<MedicalCertificateScanningResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        val text = RecognizerOcr.read(bitmap).lines.joinToString("\n") { it.text }
        val title = TITLE.containsMatchIn(text)
        val dates = if (parameters.recognizeDates) DATE.findAll(text).map { it.value }.toList() else emptyList()
        return Result.Success(MedicalCertificateScanningResult(title, dates))
    }

    /**
     * Nothing is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit

    private companion object {
        val TITLE = Regex("""Arbeitsunf\S*higkeitsbescheinigung""", RegexOption.IGNORE_CASE)
        val DATE = Regex("""\b\d{2}\.\d{2}\.\d{2,4}\b""")
    }
}
