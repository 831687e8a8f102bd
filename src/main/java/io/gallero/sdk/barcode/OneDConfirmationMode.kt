package io.gallero.sdk.barcode

/**
 * How many agreeing reads a 1D barcode needs before it is reported.
 */
enum class OneDConfirmationMode {
    /**
     * The first read is reported.
     */
    NONE,

    /**
     * A second read along another scan line must agree.
     */
    MINIMAL,

    /**
     * Several scan lines across the symbol must agree.
     */
    THOROUGH;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): OneDConfirmationMode = OneDConfirmationMode.valueOf(json)
    }
}
