package io.gallero.sdk.vin

/**
 * Outcome of reading a VIN from a barcode.
 */
enum class VinBarcodeExtractionStatus {
    /**
     * A barcode held a VIN that passed its check digit.
     */
    SUCCESS,

    /**
     * No barcode holding a valid VIN was found.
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
        fun fromJson(json: String): VinBarcodeExtractionStatus = valueOf(json)
    }
}
