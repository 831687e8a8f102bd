package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
 * This class represents USA Check.
 *
 * This class provides fields which are unique and specific for this check type.
 */
class USACheck(document: GenericDocument): Check(document) {

    /**
     * The Account Number
     */
    val accountNumber: TextFieldWrapper

    /**
     * The Auxiliary On Us, if present
     */
    val auxiliaryOnUs: TextFieldWrapper?

    /**
     * The Check Number
     */
    val checkNumber: TextFieldWrapper

    /**
     * The Transit Number
     */
    val transitNumber: TextFieldWrapper

    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    /**
     * Fields are found by the plain FieldNames; the normalized names serve only as keys in
     * ModelConstants.fieldProps.
     */
    init {
        accountNumber = document.fieldByTypeName(FieldNames.ACCOUNT_NUMBER)!!.let { TextFieldWrapper(it) }
        // Only the auxiliary on-us field is optional: ?. leaves it null when absent, while the
        // other three use !! and throw NullPointerException.
        auxiliaryOnUs = document.fieldByTypeName(FieldNames.AUXILIARY_ON_US)?.let { TextFieldWrapper(it) }
        checkNumber = document.fieldByTypeName(FieldNames.CHECK_NUMBER)!!.let { TextFieldWrapper(it) }
        transitNumber = document.fieldByTypeName(FieldNames.TRANSIT_NUMBER)!!.let { TextFieldWrapper(it) }
    }

    /**
     * Field types
     */
    object FieldNames {
        const val ACCOUNT_NUMBER   = "AccountNumber"
        const val AUXILIARY_ON_US  = "AuxiliaryOnUs"
        const val CHECK_NUMBER      = "CheckNumber"
        const val TRANSIT_NUMBER    = "TransitNumber"
    }

    /**
     * Normalized field types
     */
    object NormalizedFieldNames {
        /**
         * Keys in ModelConstants.fieldProps whose prefix equals DOCUMENT_NORMALIZED_TYPE, so
         * changing either constant also changes the display lookup.
         */
        const val ACCOUNT_NUMBER   = "USACheck.AccountNumber"
        const val AUXILIARY_ON_US  = "USACheck.AuxiliaryOnUs"
        const val CHECK_NUMBER     = "USACheck.CheckNumber"
        const val TRANSIT_NUMBER   = "USACheck.TransitNumber"
    }

    companion object {
        /**
         * The normalized document type name
         */
        const val DOCUMENT_NORMALIZED_TYPE      = "USACheck"

        /**
         * The document type name
         */
        const val DOCUMENT_TYPE                 = "USACheck"
    }
}
