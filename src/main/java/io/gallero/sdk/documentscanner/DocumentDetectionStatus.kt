package io.gallero.sdk.documentscanner

/**
 * Represents the detection status.
 *
 * In some cases not only the evaluation of the current image can be returned and stored with the result.
 * It is also possible that brightness of the image prevents a proper assessment of an image and that such
 * would lead to undetermined results (e.g. no document detected) as it is more a camera property than an image property.
 */
public enum class DocumentDetectionStatus {
    /**
     * No evaluation of an image was performed.
     */
    NOT_ACQUIRED,

    /**
     * An evaluation of an image was performed and a document was detected.
     */
    OK,

    /**
     * An evaluation of an image was performed and a document was detected but was too small.
     */
    OK_BUT_TOO_SMALL,

    /**
     * An evaluation of an image was performed and a document was detected but the
     * angled of the document were not ok, i.e. too blunt or too sharp.
     */
    OK_BUT_BAD_ANGLES,

    /**
     * An evaluation of an image was performed and a document was detected but the
     * image of the document was too stretched.
     */
    OK_BUT_BAD_ASPECT_RATIO,

    /**
     * An evaluation of an image was performed and a document was detected but the
     * orientation of the document was not correct, compared to consequent images.
     */
    OK_BUT_ORIENTATION_MISMATCH,

    /**
     * An evaluation of an image was performed and a document was detected but the
     * document was not centered well enough.
     */
    OK_BUT_OFF_CENTER,

    /**
     * An evaluation of an image was performed and a document was detected but the
     * document or image in total was too dark.
     */
    OK_BUT_TOO_DARK,

    /**
     * An evaluation of an image was performed but no document could be detected.
     */
    ERROR_NOTHING_DETECTED,

    /**
     * An evaluation of an image was performed. A document was detected but only partially.
     */
    ERROR_PARTIALLY_VISIBLE,

    /**
     * An evaluation of an image was performed. A document was detected but only partially.
     * Additionally, the document was too close to the image and would be visible once zoomed out.
     */
    ERROR_PARTIALLY_VISIBLE_TOO_CLOSE,

    /**
     * An evaluation of an image was performed but the document or the image in total was too dark
     * for a proper detection.
     */
    ERROR_TOO_DARK,

    /**
     * An evaluation of an image was performed but the image was too noisy
     * for a proper detection.
     */
    ERROR_TOO_NOISY;

    /**
     * The constant name is the JSON form. Renaming a constant changes the output and stops
     * fromJson from parsing strings stored under the old name.
     */
    public fun toJson(): String = name

    public companion object {

        /**
         * valueOf matches names exactly and is case-sensitive. It throws IllegalArgumentException
         * for an unknown string such as "ok", so callers must handle that for outside input.
         */
        @JvmStatic
        public fun fromJson(json: String): DocumentDetectionStatus = valueOf(json)
    }
}
