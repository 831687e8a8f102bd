package io.gallero.sdk.pdfgeneration

/**
 * How an image fills its PDF page.
 */
enum class PageFit {
    /** Scaled to fit inside the page, keeping its aspect ratio, and centered. */
    FIT_IN,

    /** Scaled to cover the whole page, keeping its aspect ratio; what overflows is cut off. */
    FILL_IN,

    /** Stretched to the page's width and height. */
    STRETCH,

    /** Placed at its size for the configured dpi, centered. */
    NONE;

    fun toJson(): String = name

    companion object {
        /** Matches the name exactly; an unknown name throws IllegalArgumentException. */
        @JvmStatic
        fun fromJson(json: String): PageFit = valueOf(json)
    }
}
