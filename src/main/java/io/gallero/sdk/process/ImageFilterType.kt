package io.gallero.sdk.process

/**
 * The fixed filters of the legacy page API. [code] is what a [io.gallero.sdk.imageprocessing.LegacyFilter]
 * stores; the constant name is what legacy page JSON carries.
 */
enum class ImageFilterType(val code: Int) {
    /** No filter. */
    NONE(0),

    /** Shades of grey, as GrayscaleFilter. */
    GRAYSCALE(1),

    /** Black and white, as GalleroBinarizationFilter. */
    BINARIZED(2),

    /** Whitened paper with colours kept, as ColorDocumentFilter. */
    COLOR_DOCUMENT(3),
}
