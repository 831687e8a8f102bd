package io.gallero.sdk.barcode

/**
 * A check digit scheme of MSI Plessey codes.
 */
enum class MsiPlesseyChecksumAlgorithm {
    /**
     * One modulo-10 (Luhn) check digit.
     */
    MOD_10,

    /**
     * One modulo-11 check digit, weights 2 to 7 repeating.
     */
    MOD_11_IBM,

    /**
     * One modulo-11 check digit, weights 2 to 9 repeating.
     */
    MOD_11_NCR,

    /**
     * Two modulo-10 check digits.
     */
    MOD_10_10,

    /**
     * A modulo-11 (IBM weights) check digit followed by a modulo-10 one.
     */
    MOD_11_10_IBM,

    /**
     * A modulo-11 (NCR weights) check digit followed by a modulo-10 one.
     */
    MOD_11_10_NCR;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): MsiPlesseyChecksumAlgorithm = MsiPlesseyChecksumAlgorithm.valueOf(json)
    }
}
