package io.gallero.sdk.creditcard.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
 * Typed view on a credit card document, as the credit card scanner returns it.
 */
class CreditCard(document: GenericDocument) : GenericDocumentWrapper(document) {

    /**
     * The card number; valid only when it passed its Luhn check. Throws NullPointerException at
     * construction when the document has no card number field.
     */
    val cardNumber: TextFieldWrapper = TextFieldWrapper(document.fieldByTypeName(FieldNames.CARD_NUMBER)!!)

    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    /**
     * Field types
     */
    object FieldNames {
        const val CARD_NUMBER = "CardNumber"
        const val CARDHOLDER_NAME = "CardholderName"
        const val EXPIRY_DATE = "ExpiryDate"
    }

    companion object {
        /**
         * The document type name
         */
        const val DOCUMENT_TYPE = "CreditCard"
    }
}
