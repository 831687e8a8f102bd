package io.gallero.sdk.image

/**
 * Defines how an image buffer is loaded.
 */
enum class BufferLoadMode {
    EAGER,
    LAZY;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): BufferLoadMode {
            // valueOf matches names case-sensitively and throws IllegalArgumentException on
            // unknown input.
            return BufferLoadMode.valueOf(json)
        }
    }
}
