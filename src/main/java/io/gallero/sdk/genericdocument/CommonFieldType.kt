package io.gallero.sdk.genericdocument

import kotlin.jvm.JvmStatic

/**
 * Defines various data fields for identity documents. This type can be used for
 * mapping data to standard fields.
 *
 */
enum class CommonFieldType {
    // Person's unique identification number
    ID,

    // Surname, last name, family name
    SURNAME,

    // Documents may contain a target's maiden name
    MAIDEN_NAME,

    // Given names, first name
    GIVEN_NAMES,

    // Birth date: year, month, day
    BIRTH_DATE,

    // Nationality / country
    NATIONALITY,

    // Birthplace
    BIRTHPLACE,

    // Expiry date: year, month, day
    EXPIRY_DATE,

    // The target's eye color
    EYE_COLOR,

    // The target's height
    HEIGHT,

    // Passport issue date
    ISSUE_DATE,

    // Some documents contain the name of the issuing authority
    ISSUING_AUTHORITY,

    // Some iDs refer to the address
    ADDRESS,

    // Stage name, nickname, screenname
    PSEUDONYM,

    // Machine readable zone
    MRZ,

    // Country code of the document issuing country ISO 3166-1
    ISSUING_COUNTRY,

    // Gender
    GENDER,

    // Signature
    SIGNATURE,

    // Photo of the documents owner/target
    PHOTO,

    // Valid from date: year, month, day
    VALID_FROM_DATE,

    // American Banking Association (ABA) routing transit number
    ROUTING_NUMBER,

    // Bank account number
    ACCOUNT_NUMBER,

    // Place of issue
    PLACE_OF_ISSUE,

    // Academic or professional title
    TITLE_TYPE,

    // Additional notes
    REMARKS,

    // Full name
    NAME,

    // Number printed on document which is not the document number and is not shown in MRZ / barcode. For example CAN
    CARD_ACCESS_NUMBER,

    // Personal identifier, e.g. the “Matricula” value on Spanish IDs, or DNI on Peruvian IDs
    PERSONAL_ID;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value
     * and breaks reading previously stored JSON.
     */
    fun toJson(): String {
        return this.name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): CommonFieldType {
            // valueOf is case-sensitive and throws IllegalArgumentException for any string that is
            // not an exact constant name, including an empty string.
            return CommonFieldType.valueOf(json)
        }
    }
}
