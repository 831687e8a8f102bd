package io.gallero.sdk.barcode

/**
 * How barcode positions are carried from frame to frame while results are accumulated.
 */
enum class BarcodeAccumulationMethod {
    /**
     * Positions are interpolated from the frames in which the barcode was seen.
     */
    INTERPOLATE,

    /**
     * As INTERPOLATE, also following the camera's own movement between frames.
     */
    INTERPOLATE_BY_CAMERA;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): BarcodeAccumulationMethod = BarcodeAccumulationMethod.valueOf(json)
    }
}
