package io.gallero.sdk.barcode

/**
 * What the scanner does with GS1 element strings (the text of GS1-128, GS1 DataMatrix, GS1 QR and
 * DataBar codes).
 */
enum class Gs1Handling {
    /**
     * The text is reported as encoded, with the group separator (GS, 0x1D) between elements.
     */
    KEEP_RAW,

    /**
     * As KEEP_RAW, but a GS1 code whose element string does not parse is dropped.
     */
    VALIDATE_STRUCTURE,

    /**
     * The element string is rewritten in its human-readable form, each application identifier
     * in parentheses, e.g. "(01)09506000134352(10)ABC"; a GS1 code that does not parse is dropped.
     */
    DECODE_HUMAN_READABLE;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): Gs1Handling = Gs1Handling.valueOf(json)
    }
}
