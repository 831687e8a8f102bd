package io.gallero.page

/**
 * Where a page's image came from: snapped by hand, snapped automatically, or imported from a
 * file. Kept with the page so callers can tell snapped pages from imported ones.
 */
enum class PageImageSource {
    /** The source was not recorded. */
    UNDEFINED,

    /** Snapped by the user with the shutter button. */
    MANUAL_SNAP,

    /** Snapped by auto-snapping. */
    AUTO_SNAP,

    /** Imported from an image or a PDF file. */
    IMPORTED;

    fun toJson(): String = name

    companion object {
        /**
         * Matches names case-sensitively; an unknown name throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromJson(json: String): PageImageSource = valueOf(json)
    }
}
