package io.gallero.sdk.barcode

/**
 * A document format that a barcode's text can carry and that the barcode document parser (and the
 * scanner, for the formats its configuration extracts) turns into a
 * [io.gallero.sdk.genericdocument.GenericDocument] whose type name is [documentType].
 */
enum class BarcodeDocumentFormat(val documentType: String) {
    /**
     * A GS1 element string (GS1 General Specifications, section 7.8): application identifiers and
     * their data, as GS1-128, GS1 DataMatrix, GS1 QR and DataBar codes carry them, either with the
     * group separator (FNC1) between variable-length elements or in the human-readable form with
     * each identifier in parentheses.
     */
    GS1("GS1"),

    /**
     * An electronic business card (vCard 2.1, 3.0 or 4.0, RFC 6350), as QR codes carry contacts.
     */
    VCARD("VCard");

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): BarcodeDocumentFormat = BarcodeDocumentFormat.valueOf(json)
    }
}
