// Stand-in for the SDK's native document data extractor (GalleroSdkDocumentDataExtractor): documents read through their MRZ (MrzRules), the accepted types of the configuration, verification of a document's parts; plain page detection.
package io.gallero.stubs

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentdata.DocumentDataExtractorCommonConfiguration
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.documentdata.DocumentTypeMatcher
import io.gallero.sdk.documentdata.DocumentVerificationReport
import io.gallero.sdk.documentdata.GalleroSdkDocumentDataExtractor
import io.gallero.sdk.documentdata.entity.RootDocumentType
import io.gallero.sdk.genericdocument.Field
import io.gallero.sdk.genericdocument.FieldDataFormat
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentType
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Reads the MRZ on the page: a German passport (TD3, issuer D) is a DePassport, a German ID card or
 * residence permit back (TD1, issuer D) a DeIdCardBack or DeResidencePermitBack, any other zone an
 * MRZ document; the zone's document is the root's child. A type outside the accepted ones is
 * given as MRZ when MRZ is accepted, else refused. Verification compares the parts' fields.
 */
@Implements(GalleroSdkDocumentDataExtractor::class)
class ShadowGalleroSdkDocumentDataExtractor {

    @RealObject
    private lateinit var real: GalleroSdkDocumentDataExtractor

    private var acceptedTypes: List<String> = emptyList()

    @Implementation
    protected fun initNative(configuration: DocumentDataExtractorConfiguration): Result<Unit> {
        acceptedTypes = configuration.configurations
            .filterIsInstance<DocumentDataExtractorCommonConfiguration>()
            .flatMap { it.acceptedDocumentTypes }
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef): Result<DocumentDataExtractionResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        val (detectionStatus, page) = RecognizerDocuments.detectPage(bitmap)
        val detection = RecognizerDocuments.detectionResult(detectionStatus, page, bitmap.width, bitmap.height)
        val crop = page?.let { ImageRef.fromBitmap(Bitmap.createBitmap(bitmap, it.left, it.top, it.width(), it.height())) }

        val reading = RecognizerOcr.read(bitmap, MrzRules.ALPHABET, pageSegMode = 6)
        val mrz = MrzRules.find(reading.lines.map { it.text })
            ?: return Result.Success(DocumentDataExtractionResult(DocumentDataExtractionStatus.ERROR_NOTHING_FOUND, null, detection, crop))
        val zone = RecognizerDocuments.mrzDocument(mrz, reading.lines, bitmap.width, bitmap.height)

        val rootType = rootTypeOf(mrz)
        val accepted = { type: GenericDocumentType -> acceptedTypes.isEmpty() || acceptedTypes.any { DocumentTypeMatcher.matches(type, it) } }
        val (document, status) = when {
            accepted(rootType) -> root(rootType, zone) to okStatus(mrz)
            accepted(RootDocumentType.MRZ) -> zone to okStatus(mrz)
            else -> root(rootType, zone) to DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT
        }
        return Result.Success(DocumentDataExtractionResult(status, document, detection, crop))
    }

    /**
     * Every part must pass its own rules (no INVALID field), and fields the parts share (by common
     * type, else by name; check digits aside) must agree, dates compared as ISO dates.
     */
    @Implementation
    protected fun verifyDocumentNative(documentParts: List<GenericDocument>): Result<DocumentVerificationReport> {
        if (documentParts.isEmpty()) return Result.InvalidArgumentError("No document parts to verify")
        fun fieldsOf(document: GenericDocument): List<Field> = document.fields + document.children.flatMap(::fieldsOf)
        val fields = documentParts.flatMap(::fieldsOf)
        val failed = fields.filter { it.validationStatus == FieldValidationStatus.INVALID }
            .map { "${it.type.normalizedName}: failed its check" }
            .distinct()
            .toMutableList()
        fields.filter { it.value != null && !it.type.name.startsWith("CheckDigit") }
            .groupBy { it.type.commonType?.name ?: it.type.name }
            .forEach { (key, group) ->
                val values = group.map { field ->
                    field.parsedData.firstOrNull { it.type == FieldDataFormat.ISO_DATE }?.value
                        ?: field.value!!.text.uppercase().filter { it.isLetterOrDigit() }
                }.distinct()
                if (values.size > 1) failed += "$key: ${values.joinToString(" != ")}"
            }
        return Result.Success(DocumentVerificationReport(failed.isEmpty(), failed))
    }

    /**
     * Nothing is kept from earlier images, so there is nothing to clear.
     */
    @Implementation
    protected fun clearResultNative() = Unit

    /**
     * Nothing is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit

    private fun okStatus(mrz: MrzRules.Mrz) =
        if (mrz.valid) DocumentDataExtractionStatus.OK else DocumentDataExtractionStatus.OK_BUT_INVALID_DOCUMENT

    private fun rootTypeOf(mrz: MrzRules.Mrz): GenericDocumentType {
        val german = mrz.field("IssuingAuthority")?.value == "D"
        val code = mrz.field("DocumentType")?.value.orEmpty()
        return when {
            german && mrz.format == MrzRules.Format.TD3 && code.startsWith("P") -> RootDocumentType.DePassport
            german && mrz.format == MrzRules.Format.TD1 && code.startsWith("I") -> RootDocumentType.DeIdCardBack
            german && mrz.format == MrzRules.Format.TD1 && code.startsWith("A") -> RootDocumentType.DeResidencePermitBack
            else -> RootDocumentType.MRZ
        }
    }

    /**
     * The root document of [type]: the zone's data fields under the root's own names, the zone as
     * its child. An MRZ root is the zone itself.
     */
    private fun root(type: GenericDocumentType, zone: GenericDocument): GenericDocument {
        if (type == RootDocumentType.MRZ) return zone
        val fields = zone.fields.filter { !it.type.name.startsWith("CheckDigit") }.map {
            it.copy(type = it.type.copy(fullName = "${type.name}.${it.type.name}", normalizedName = "${type.name}.${it.type.name}"))
        }
        return RecognizerDocuments.document(type.name, fields, zone.quad, children = listOf(zone))
    }
}
