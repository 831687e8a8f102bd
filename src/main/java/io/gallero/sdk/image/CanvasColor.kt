package io.gallero.sdk.image

/**
 * Provides options for the canvas color.
 */
enum class CanvasColor {
    WHITE,
    BLACK;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CanvasColor {
            // valueOf matches names case-sensitively and throws IllegalArgumentException on
            // unknown input.
            return CanvasColor.valueOf(json)
        }
    }
}
