package io.gallero.sdk.common

import kotlin.jvm.JvmStatic

/**
 * Processing mode.
 */
enum class ProcessingMode {
    /** In some cases, the image is better OCR-recognizable in live mode. */
    LIVE,

    /** In this mode we want the image to contain no paper border, so we process parts of the image without smart outlier cropping */
    SINGLE_SHOT,

    /**
     * When this mode is chosen, program will choose between available processing modes:
     * [LIVE] or [SINGLE_SHOT]
     */
    AUTO;

    /**
     * Only "LIVE", "SINGLE_SHOT" or "AUTO" parse, and any other string throws
     * IllegalArgumentException. Renaming a constant makes previously written values unreadable.
     */
    companion object {
        /** Restores from JSON data */
        @JvmStatic
        fun fromJson(json: String): ProcessingMode = ProcessingMode.valueOf(json)
    }

    /** Serializes to JSON string */
    fun toJson(): String = name

}
