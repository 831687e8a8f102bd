/*
 * Builds two fixed lookup tables for check documents, one from normalized field type names to
 * display properties and one from document type names to document properties. Field keys follow
 * the pattern "<DocumentType>.<FieldName>", for example "USACheck.AccountNumber". For USA and UAE
 * checks the keys come from those classes' constants, while the other country keys are literal
 * strings.
 */
package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.DocumentProperties
import io.gallero.sdk.genericdocument.FieldProperties

/**
 * As a Kotlin object, both maps are built once, when the object is first used.
 */
object ModelConstants {
    /**
     * Every field entry below uses this one state, so changing it changes the visibility of all
     * listed fields together.
     */
    private val state = FieldProperties.DisplayState.AlwaysVisible

    /**
     * The display name comes first but becomes the value, and typeName becomes the map key.
     * Swapping the arguments would key the map by display name.
     */
    private fun fieldEntry(name: String, state: FieldProperties.DisplayState, typeName: String)
        : Pair<String, FieldProperties> {
            return Pair(typeName, FieldProperties(name, state))
        }

    /**
     * Display names such as "AccountNumber" repeat across countries, which is fine because each
     * key carries its document prefix. If two entries ever share a key, mapOf keeps only the last
     * one, with no error.
     */
    val fieldProps : Map<String, FieldProperties> = mapOf(
        Pair("Check.FontType", FieldProperties("Check font", state)),
        fieldEntry("Raw String", state, "Check.RawString"),

        fieldEntry("AccountNumber", state, USACheck.NormalizedFieldNames.ACCOUNT_NUMBER),
        fieldEntry("AuxiliaryOnUs", state, USACheck.NormalizedFieldNames.AUXILIARY_ON_US),
        fieldEntry("CheckNumber", state, USACheck.NormalizedFieldNames.CHECK_NUMBER),
        fieldEntry("TransitNumber", state, USACheck.NormalizedFieldNames.TRANSIT_NUMBER),

        fieldEntry("AccountNumber", state, UAECheck.NormalizedFieldNames.ACCOUNT_NUMBER),
        fieldEntry("ChequeNumber", state, UAECheck.NormalizedFieldNames.CHEQUE_NUMBER),
        fieldEntry("RoutingNumber", state, UAECheck.NormalizedFieldNames.ROUTING_NUMBER),

        fieldEntry("AccountNumber", state, "FRACheck.AccountNumber"),
        fieldEntry("ChequeNumber", state, "FRACheck.ChequeNumber"),
        fieldEntry("RoutingNumber", state, "FRACheck.RoutingNumber"),

        fieldEntry("AccountNumber", state, "ISRCheck.AccountNumber"),
        fieldEntry("BankNumber", state, "ISRCheck.BankNumber"),
        fieldEntry("BranchNumber", state, "ISRCheck.BranchNumber"),
        fieldEntry("ChequeNumber", state, "ISRCheck.ChequeNumber"),

        fieldEntry("AccountNumber", state, "KWTCheck.AccountNumber"),
        fieldEntry("ChequeNumber", state, "KWTCheck.ChequeNumber"),
        fieldEntry("SortCode", state, "KWTCheck.SortCode"),

        fieldEntry("AccountNumber", state, "AUSCheck.AccountNumber"),
        fieldEntry("AuxDomestic", state, "AUSCheck.AuxDomestic"),
        fieldEntry("BSB", state, "AUSCheck.BSB"),
        fieldEntry("ExtraAuxDomestic", state, "AUSCheck.ExtraAuxDomestic"),
        fieldEntry("TransactionCode", state, "AUSCheck.TransactionCode"),

        fieldEntry("AccountNumber", state, "INDCheck.AccountNumber"),
        fieldEntry("SerialNumber", state, "INDCheck.SerialNumber"),
        fieldEntry("SortNumber", state, "INDCheck.SortNumber"),
        fieldEntry("TransactionCode", state, "INDCheck.TransactionCode"),

        fieldEntry("AccountNumber", state, "CANCheck.AccountNumber"),
        fieldEntry("BankNumber", state, "CANCheck.BankNumber"),
        fieldEntry("ChequeNumber", state, "CANCheck.ChequeNumber"),
        fieldEntry("DesignationNumber", state, "CANCheck.DesignationNumber"),
        fieldEntry("TransactionCode", state, "CANCheck.TransactionCode"),
        fieldEntry("TransitNumber", state, "CANCheck.TransitNumber")
    )

    /**
     * "UnknownCheck" has a document entry here but no field entries above, so looking up its
     * fields in fieldProps finds nothing.
     */
    val docProps : Map<String, DocumentProperties> = mapOf(
        Pair(USACheck.DOCUMENT_NORMALIZED_TYPE, DocumentProperties("USACheck")),
        Pair(UAECheck.DOCUMENT_NORMALIZED_TYPE, DocumentProperties("UAECheck")),
        Pair("FRACheck", DocumentProperties("FRACheck")),
        Pair("ISRCheck", DocumentProperties("ISRCheck")),
        Pair("KWTCheck", DocumentProperties("KWTCheck")),
        Pair("AUSCheck", DocumentProperties("AUSCheck")),
        Pair("INDCheck", DocumentProperties("INDCheck")),
        Pair("CANCheck", DocumentProperties("CANCheck")),
        Pair("UnknownCheck", DocumentProperties("UnknownCheck"))
    )
}
