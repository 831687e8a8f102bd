package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper

/**
 * Base of the typed check wrappers ([USACheck], [UAECheck]): each names the document type it
 * requires, and wrapping a document of another type fails in [GenericDocumentWrapper]'s check.
 */
abstract class Check(document: GenericDocument) : GenericDocumentWrapper(document) {

    /**
     * The document type name the wrapped check document must have. Implementations return a
     * constant, because the base constructor reads it before the subclass is initialised.
     */
    abstract override val requiredDocumentType: String
}
