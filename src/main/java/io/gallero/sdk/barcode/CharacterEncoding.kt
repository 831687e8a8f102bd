package io.gallero.sdk.barcode

/**
 * The character encoding of a range of a barcode's raw bytes.
 */
enum class CharacterEncoding {
    /**
     * The encoding could not be told.
     */
    UNKNOWN,

    /**
     * 7-bit US-ASCII.
     */
    ASCII,

    /**
     * ISO/IEC 8859-1 (Latin-1), the default of most 2D symbologies.
     */
    ISO_8859_1,

    /**
     * UTF-8.
     */
    UTF_8,

    /**
     * UTF-16, big-endian.
     */
    UTF_16,

    /**
     * Shift JIS (Japanese).
     */
    SHIFT_JIS,

    /**
     * GB 18030 (Chinese).
     */
    GB18030,

    /**
     * Big5 (traditional Chinese).
     */
    BIG5,

    /**
     * Code page 437.
     */
    CP437;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): CharacterEncoding = CharacterEncoding.valueOf(json)
    }
}
