package io.gallero.sdk.check

/**
 * How much document detection the check scanner runs besides reading the MICR line.
 */
enum class CheckDocumentDetectionMode {
    /**
     * Only the MICR line is read; the result carries no detection result and no crop.
     */
    DISABLED,

    /**
     * The check's outline is detected and returned as the document detection result.
     */
    DETECT_DOCUMENT,

    /**
     * The check's outline is detected and the check is cropped out of the image.
     */
    DETECT_AND_CROP_DOCUMENT;

    /**
     * The JSON form is the constant name.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): CheckDocumentDetectionMode = valueOf(json)
    }
}
