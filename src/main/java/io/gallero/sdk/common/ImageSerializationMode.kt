package io.gallero.sdk.common

import kotlin.jvm.JvmStatic

/**
 * Image serialization mode.
 */
enum class ImageSerializationMode {
    /** A mode when only the image reference (we expect an external image provider) is included into the resulting JSONObject. */
    REFERENCE,

    /** A mode when the image data is serialized into resulting JSONObject. */
    BUFFER;

    /**
     * valueOf needs the exact, case-sensitive constant name as toJson writes it. Anything else,
     * such as "buffer", throws IllegalArgumentException.
     */
    companion object {
        /** Restores from JSON data */
        @JvmStatic
        fun fromJson(json: String): ImageSerializationMode =
            ImageSerializationMode.valueOf(json)
    }

    /** Serializes to JSON string */
    fun toJson(): String = name
}
