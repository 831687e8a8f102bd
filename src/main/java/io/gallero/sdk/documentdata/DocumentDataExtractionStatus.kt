package io.gallero.sdk.documentdata

/**
 * Outcome of extracting a document's data from an image.
 */
enum class DocumentDataExtractionStatus {
    /**
     * A document of an accepted type was read and its data passed the format's rules.
     */
    OK,

    /**
     * A document was read, but its data failed the format's rules (for example a check digit).
     */
    OK_BUT_INVALID_DOCUMENT,

    /**
     * A document was read, but its data is not yet confirmed.
     */
    OK_BUT_NOT_CONFIRMED,

    /**
     * A document was found, but its type is unknown.
     */
    ERROR_UNKNOWN_DOCUMENT,

    /**
     * A document was read, but its type is not among the configured accepted types.
     */
    ERROR_UNACCEPTABLE_DOCUMENT,

    /**
     * The document could not be cropped from the image.
     */
    ERROR_BAD_CROP,

    /**
     * The camera is still focusing; no extraction was run.
     */
    SCANNING_IN_PROGRESS_STILL_FOCUSING,

    /**
     * No document was found in the image.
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
        fun fromJson(json: String): DocumentDataExtractionStatus = valueOf(json)
    }
}
