/*
 * Three encryption modes that travel through JSON as their exact constant names.
 */
package io.gallero.sdk.image

/**
 * Provides options for data encryption mode.
 */
enum class EncryptionMode {
    REQUIRED,
    DISABLED,
    AUTO;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): EncryptionMode {
            // valueOf is case-sensitive and throws for any name that is not a constant.
            return EncryptionMode.valueOf(json)
        }
    }
}
