package io.gallero.sdk.pdfgeneration

/**
 * The size of the pages of a generated PDF. CUSTOM gives each page the size of its image.
 */
enum class PageSize {
    A4,
    LETTER,
    LEGAL,
    A3,
    A5,
    B4,
    B5,
    EXECUTIVE,
    CUSTOM;

    fun toJson(): String = name

    companion object {
        /** Matches the name exactly; an unknown name throws IllegalArgumentException. */
        @JvmStatic
        fun fromJson(json: String): PageSize = valueOf(json)
    }
}
