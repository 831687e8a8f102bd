package io.gallero.sdk.licensing

/**
 * An enum of possible SDK features.
 */
enum class Feature {
    BARCODE_SCANNER,
    CHECK_SCANNER,
    CREDIT_CARD_SCANNER,
    IMAGE_PROCESSING,
    DOCUMENT_SCANNER,
    LICENSE_PLATE_SCANNER,
    MEDICAL_CERTIFICATE_SCANNER,
    MRZ_SCANNER,
    OCR,
    TEXT_PATTERN_SCANNER,
    PDF_CREATION,
    ID_CARD_SCANNER,
    DRIVER_LICENSE_SCANNER,
    EHIC_SCANNER,
    DOCUMENT_CLASSIFICATION;

    /**
     * fromJson uses valueOf, which accepts only exact, case-sensitive constant names and throws
     * otherwise. Renaming a constant breaks JSON already written by toJson.
     */
    companion object {

        /**
         * Converts [json] string to the enum instance.
         *
         * @param json the string to convert.
         */
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }

    /**
     * Converts object instance to json string.
     */
    fun toJson() = this.name
}
