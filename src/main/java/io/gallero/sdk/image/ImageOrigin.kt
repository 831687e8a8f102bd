package io.gallero.sdk.image

/**
 * Provides origin options for the image itself.
 */
enum class ImageOrigin {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): ImageOrigin {
            // valueOf matches names case-sensitively and throws IllegalArgumentException on
            // unknown input.
            return ImageOrigin.valueOf(json)
        }
    }
}
