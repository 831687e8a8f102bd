package io.gallero.sdk.barcode

/**
 * Which UPC/EAN codes are reported, by the 2- or 5-digit add-on (extension) printed beside them.
 */
enum class UpcEanExtensionBehavior {
    /**
     * Only codes without an extension are reported.
     */
    REQUIRE_NONE,

    /**
     * Only codes with a 2-digit extension are reported.
     */
    REQUIRE_2,

    /**
     * Only codes with a 5-digit extension are reported.
     */
    REQUIRE_5,

    /**
     * Only codes with an extension of either length are reported.
     */
    REQUIRE_ANY,

    /**
     * Codes are reported with or without an extension.
     */
    ALLOW_ANY;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): UpcEanExtensionBehavior = UpcEanExtensionBehavior.valueOf(json)
    }
}
