package io.gallero.sdk.creditcard

/**
 * Outcome of reading a credit card.
 */
enum class CreditCardScanningStatus {
    /**
     * The card number passed its Luhn check, and the expiry date and cardholder name were read.
     */
    SUCCESS,

    /**
     * A card number was read, but it failed its Luhn check or the expiry date or cardholder name
     * is missing.
     */
    INCOMPLETE,

    /**
     * No card number was found in the image.
     */
    ERROR_NOTHING_FOUND;

    /**
     * The JSON form is the constant name.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): CreditCardScanningStatus = valueOf(json)
    }
}
