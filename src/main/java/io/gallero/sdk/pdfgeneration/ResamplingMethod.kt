package io.gallero.sdk.pdfgeneration

/**
 * How images are resampled to the configured dpi before they are embedded in the PDF. NONE keeps
 * the image's own pixels.
 */
enum class ResamplingMethod {
    NONE,
    NEAREST,
    LINEAR,
    CUBIC,
    LANCZOS4,
    AREA;

    fun toJson(): String = name

    companion object {
        /** Matches the name exactly; an unknown name throws IllegalArgumentException. */
        @JvmStatic
        fun fromJson(json: String): ResamplingMethod = valueOf(json)
    }
}
