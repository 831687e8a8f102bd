package io.gallero.sdk.barcode

/**
 * How the customer information field of an Australia Post 4-state code is decoded.
 */
enum class AustraliaPostCustomerFormat {
    /**
     * The customer field holds digits (N table).
     */
    NUMERIC,

    /**
     * The customer field holds letters and digits (C table).
     */
    ALPHA_NUMERIC;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): AustraliaPostCustomerFormat = AustraliaPostCustomerFormat.valueOf(json)
    }
}
