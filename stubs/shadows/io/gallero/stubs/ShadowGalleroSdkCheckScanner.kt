// Stand-in for the SDK's native check scanner (GalleroSdkCheckScanner): Tesseract reads the MICR line, MicrRules parses and checks it; plain page detection.
package io.gallero.stubs

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk.check.CheckScanningResult
import io.gallero.sdk.check.GalleroSdkCheckScanner
import io.gallero.sdk.check.entity.USACheck
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.CommonFieldType
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * A US MICR line gives a USACheck (transit number checked by its digit; complete with account and
 * check number); a MICR line of another layout an UnknownCheck holding the raw line. As configured,
 * the check's page is detected and cropped.
 */
@Implements(GalleroSdkCheckScanner::class)
class ShadowGalleroSdkCheckScanner {

    @RealObject
    private lateinit var real: GalleroSdkCheckScanner

    private var configuration = CheckScannerConfiguration()

    @Implementation
    protected fun initNative(configuration: CheckScannerConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef): Result<CheckScanningResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        val mode = configuration.documentDetectionMode
        val (detectionStatus, page) = if (mode == CheckDocumentDetectionMode.DISABLED) DocumentDetectionStatus.NOT_ACQUIRED to null
        else RecognizerDocuments.detectPage(bitmap)
        val detection = if (mode == CheckDocumentDetectionMode.DISABLED) null
        else RecognizerDocuments.detectionResult(detectionStatus, page, bitmap.width, bitmap.height)
        val crop = page?.takeIf { mode == CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT }
            ?.let { ImageRef.fromBitmap(Bitmap.createBitmap(bitmap, it.left, it.top, it.width(), it.height())) }

        val lines = RecognizerOcr.read(bitmap).lines
        val found = lines.firstNotNullOfOrNull { line -> MicrRules.find(listOf(line.text))?.let { line to it } }
            ?: return Result.Success(CheckScanningResult(CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND, null, detection, crop))
        val (line, micr) = found
        val quad = RecognizerDocuments.quad(line.box, bitmap.width, bitmap.height)
        fun field(type: String, name: String, value: String, status: FieldValidationStatus = FieldValidationStatus.VALID, commonType: CommonFieldType? = null) =
            RecognizerDocuments.field(type, name, value, status, line.confidence, quad, commonType)

        val common = listOf(field("Check", "RawString", micr.raw), field("Check", "FontType", "E13B"))
        val (document, complete) = when (micr) {
            is MicrRules.Unknown -> RecognizerDocuments.document("UnknownCheck", common, quad) to false
            is MicrRules.Us -> {
                val type = USACheck.DOCUMENT_TYPE
                val names = USACheck.FieldNames
                val fields = common + listOfNotNull(
                    field(
                        type, names.TRANSIT_NUMBER, micr.transitNumber,
                        if (micr.transitValid) FieldValidationStatus.CONFIRMED else FieldValidationStatus.INVALID,
                        CommonFieldType.ROUTING_NUMBER
                    ),
                    micr.accountNumber?.let { field(type, names.ACCOUNT_NUMBER, it, commonType = CommonFieldType.ACCOUNT_NUMBER) },
                    micr.checkNumber?.let { field(type, names.CHECK_NUMBER, it) },
                    micr.auxiliaryOnUs?.let { field(type, names.AUXILIARY_ON_US, it) }
                )
                RecognizerDocuments.document(type, fields, quad) to
                    (micr.transitValid && micr.accountNumber != null && micr.checkNumber != null)
            }
        }
        val status = if (complete) CheckMagneticInkStripScanningStatus.SUCCESS else CheckMagneticInkStripScanningStatus.INCOMPLETE
        return Result.Success(CheckScanningResult(status, document, detection, crop))
    }

    /**
     * Nothing is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit
}
