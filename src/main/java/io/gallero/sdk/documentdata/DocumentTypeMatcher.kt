package io.gallero.sdk.documentdata

import io.gallero.sdk.genericdocument.GenericDocumentType

/**
 * Matches the document type names of a configuration (for example its accepted types) against the
 * root document types.
 */
object DocumentTypeMatcher {
    /**
     * True when [documentType] names [rootType], by its name or its normalized name.
     */
    @JvmStatic
    fun matches(rootType: GenericDocumentType, documentType: String): Boolean =
        documentType == rootType.name || documentType == rootType.normalizedName
}
