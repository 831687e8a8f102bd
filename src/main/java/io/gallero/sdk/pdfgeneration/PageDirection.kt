package io.gallero.sdk.pdfgeneration

/**
 * The orientation of the pages of a generated PDF. AUTO turns each page to match its image
 * (landscape for an image wider than tall).
 */
enum class PageDirection {
    PORTRAIT,
    LANDSCAPE,
    AUTO;

    fun toJson(): String = name

    companion object {
        /** Matches the name exactly; an unknown name throws IllegalArgumentException. */
        @JvmStatic
        fun fromJson(json: String): PageDirection = valueOf(json)
    }
}
