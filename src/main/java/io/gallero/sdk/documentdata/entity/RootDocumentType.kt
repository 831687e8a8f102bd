/*
 * Holds the root document types the extractor knows as JVM-static constants, each made by rootType
 * from one string passed as all three GenericDocumentType arguments. Configurations name these
 * types by string in acceptedDocumentTypes, and DocumentTypeMatcher compares such a string with a
 * type's name or normalized name.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.GenericDocumentType

/**
 * The root document types the document data extractor knows; a configuration accepts them by name.
 */
object RootDocumentType {
    @JvmField val DeIdCardFront = rootType("DeIdCardFront")
    @JvmField val DeIdCardBack = rootType("DeIdCardBack")
    @JvmField val DePassport = rootType("DePassport")
    @JvmField val EuropeanDriverLicenseFront = rootType("EuropeanDriverLicenseFront")
    @JvmField val EuropeanDriverLicenseBack = rootType("EuropeanDriverLicenseBack")
    @JvmField val DeResidencePermitFront = rootType("DeResidencePermitFront")
    @JvmField val DeResidencePermitBack = rootType("DeResidencePermitBack")
    @JvmField val EuropeanHealthInsuranceCard = rootType("EuropeanHealthInsuranceCard")
    @JvmField val DeHealthInsuranceCardFront = rootType("DeHealthInsuranceCardFront")
    @JvmField val BrIdCardFront = rootType("BrIdCardFront")
    @JvmField val BrIdCardBack = rootType("BrIdCardBack")
    @JvmField val BrIdCardFrontPhotoOnly = rootType("BrIdCardFrontPhotoOnly")
    @JvmField val CnEntryAndExitPermitFront = rootType("CnEntryAndExitPermitFront")
    @JvmField val CnEntryAndExitPermitBack = rootType("CnEntryAndExitPermitBack")
    @JvmField val CnPermanentResidentCardFront = rootType("CnPermanentResidentCardFront")
    @JvmField val HkIdentityCardFront = rootType("HkIdentityCardFront")
    @JvmField val TwEntryAndExitPermit = rootType("TwEntryAndExitPermit")
    @JvmField val MoIdentityCardFront = rootType("MoIdentityCardFront")
    @JvmField val MoIdentityCardBack = rootType("MoIdentityCardBack")
    /**
     * Every constant's string here equals its field name, MRZ and ParsedDeAddress included.
     */
    @JvmField val MRZ = rootType("MRZ")
    @JvmField val ParsedDeAddress = rootType("ParsedDeAddress")

    /**
     * Root types are not list items, so they carry no list index.
     */
    private fun rootType(name: String) = GenericDocumentType(name, name, name)
}
