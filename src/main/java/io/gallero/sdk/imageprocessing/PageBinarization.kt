package io.gallero.sdk.imageprocessing

/**
 * Whether a page is turned black-and-white when it is written into a PDF or TIFF.
 */
enum class PageBinarization {
    /** The page is written as it is. */
    DISABLED,

    /** The page is always binarized. */
    ENABLED,

    /** The page is binarized only when the output's configuration names a binarization filter. */
    ENABLED_IF_BINARIZATION_FILTER_SET,
}
