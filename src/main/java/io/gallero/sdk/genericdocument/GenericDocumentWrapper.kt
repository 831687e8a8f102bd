/*
 * Holds a GenericDocument and, when a subclass supplies a required type name, throws Error at
 * construction if the document's type name differs.
 */
package io.gallero.sdk.genericdocument

open class GenericDocumentWrapper(val document: GenericDocument) {

    protected open val requiredDocumentType: String? get() = null

    init {
        requiredDocumentType?.let { requiredDocumentType ->
            if (document.type.name != requiredDocumentType) {
                throw Error("Document wrapper expects $requiredDocumentType document type but was given ${document.type}")
            }
        }
    }
}
