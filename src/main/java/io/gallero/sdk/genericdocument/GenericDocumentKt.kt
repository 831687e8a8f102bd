package io.gallero.sdk.genericdocument

/** Returns the first [Field] whose type name or common document field type name matches [name], or null. */
public fun GenericDocument.fieldByTypeName(name: String): Field? =
    fields.firstOrNull { it.type.name == name }
        ?: fields.firstOrNull { it.type.commonType?.name == name }

/** Returns all fields whose type name matches [name]. */
public fun GenericDocument.fieldsByTypeName(name: String): List<Field> =
    fields.filter { it.type.name == name }

/** Returns the first direct child document whose document type name matches [name], or null. */
public fun GenericDocument.childByDocumentType(name: String): GenericDocument? =
    children.firstOrNull { it.type.name == name }

/** Returns all direct child documents whose document type name matches [name]. */
public fun GenericDocument.childrenByDocumentType(name: String): List<GenericDocument> =
    children.filter { it.type.name == name }
