package io.gallero.sdk.documentqualityanalyzer

/**
 * The grade the [DocumentQualityAnalyzer] gives a document image, from worst to best: how well
 * its text can be read (and recognized by OCR).
 */
enum class DocumentQuality {
    VERY_POOR,
    POOR,
    REASONABLE,
    GOOD,
    EXCELLENT;

    /** The constant name is the JSON form. */
    fun toJson(): String = name

    companion object {
        /** Parses the constant name; any other string throws IllegalArgumentException. */
        @JvmStatic
        fun fromJson(json: String): DocumentQuality = valueOf(json)
    }
}
