package io.gallero.sdk.check

/**
 * Outcome of reading a check's magnetic ink (MICR) line.
 */
enum class CheckMagneticInkStripScanningStatus {
    /**
     * The MICR line was read and every field of the recognized check format passed its rules.
     */
    SUCCESS,

    /**
     * A MICR line was read, but fields are missing or a field failed its rules (for example the
     * routing number's check digit).
     */
    INCOMPLETE,

    /**
     * No MICR line was found in the image.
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
        fun fromJson(json: String): CheckMagneticInkStripScanningStatus = valueOf(json)
    }
}
