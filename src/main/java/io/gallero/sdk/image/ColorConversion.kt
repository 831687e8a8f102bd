/*
 * Four color conversion choices that travel through JSON as their exact constant names.
 */
package io.gallero.sdk.image

/**
 * Defines possible color conversions.
 */
enum class ColorConversion {
    GRAY,
    COLOR,
    ANY_COLOR,
    UNCHANGED;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): ColorConversion {
            // valueOf is case-sensitive and throws on any unknown name.
            return ColorConversion.valueOf(json)
        }
    }
}
