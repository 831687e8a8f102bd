package io.gallero.sdk.genericdocument

import kotlin.jvm.JvmStatic

/**
 * The output formats that parsed field data can be normalized to.
 */
enum class FieldDataFormat {
    // ISO 8601 date format: YYYY-MM-DD
    ISO_DATE,

    // ISO 3166-1 alpha 2 (2 characters, uppercase)
    ISO_COUNTRY_ALPHA_2,

    // ISO 3166-1 alpha 3 (3 characters, uppercase)
    ISO_COUNTRY_ALPHA_3,

    // ISO 3166-1 numeric (3 digits)
    ISO_COUNTRY_NUMERIC,

    // ISO 3166-1 country name (capitalized, uses special characters like Å or é if necessary)
    ISO_COUNTRY_NAME,

    // Gender in the format defined in deprecated ISO/IEC 5218:2004. The gender shall be noted using the following one-character codes: 1 – male, 2 - female, 9 - unknown/not specified, 0 - others
    GENDER;

    /**
     * Serialized as the constant name, so renaming a constant changes the JSON.
     */
    fun toJson(): String {
        return this.name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): FieldDataFormat {
            // valueOf throws IllegalArgumentException for unknown or differently cased names.
            return FieldDataFormat.valueOf(json)
        }
    }
}
