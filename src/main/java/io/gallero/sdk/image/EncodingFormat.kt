package io.gallero.sdk.image

/**
 * Provides the options that are used to specify the encoding format.
 */
enum class EncodingFormat {
    JPEG,
    PNG;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): EncodingFormat {
            // valueOf matches names case-sensitively and throws IllegalArgumentException on
            // unknown input.
            return EncodingFormat.valueOf(json)
        }
    }
}
