package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
 * This class represents UAE Check.
 *
 * This class provides fields which are unique and specific for this check type.
 */
class UAECheck(document: GenericDocument): Check(document) {

    /**
     * The Account Number
     */
    val accountNumber: TextFieldWrapper

    /**
     * The Cheque Number
     */
    val chequeNumber: TextFieldWrapper

    /**
     * The Routing Number
     */
    val routingNumber: TextFieldWrapper

    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    /**
     * Looks fields up by the plain FieldNames, not the normalized ones. Each !! throws
     * NullPointerException when its field is absent, so construction fails rather than yielding a
     * partial check.
     */
    init {
        accountNumber = document.fieldByTypeName(FieldNames.ACCOUNT_NUMBER)!!.let { TextFieldWrapper(it) }
        chequeNumber = document.fieldByTypeName(FieldNames.CHEQUE_NUMBER)!!.let { TextFieldWrapper(it) }
        routingNumber = document.fieldByTypeName(FieldNames.ROUTING_NUMBER)!!.let { TextFieldWrapper(it) }
    }

    /**
     * Field types
     */
    object FieldNames {
        /**
         * Spelled "Cheque", unlike USACheck's "CheckNumber".
         */
        const val ACCOUNT_NUMBER   = "AccountNumber"
        const val CHEQUE_NUMBER    = "ChequeNumber"
        const val ROUTING_NUMBER   = "RoutingNumber"
    }

    /**
     * Normalized field types
     */
    object NormalizedFieldNames {
        /**
         * These must match keys in ModelConstants.fieldProps, and their prefix equals
         * DOCUMENT_NORMALIZED_TYPE.
         */
        const val ACCOUNT_NUMBER   = "UAECheck.AccountNumber"
        const val CHEQUE_NUMBER    = "UAECheck.ChequeNumber"
        const val ROUTING_NUMBER   = "UAECheck.RoutingNumber"
    }

    companion object {
        /**
         * The normalized document type name
         */
        const val DOCUMENT_NORMALIZED_TYPE      = "UAECheck"

        /**
         * The document type name
         */
        const val DOCUMENT_TYPE                 = "UAECheck"
    }
}
