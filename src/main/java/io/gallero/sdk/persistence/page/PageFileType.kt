package io.gallero.sdk.persistence.page

/**
 * The kinds of image a page keeps: the image as snapped or imported, the finished document image
 * (rotated, cropped, filtered) and the document image before its filters.
 */
enum class PageFileType {
    ORIGINAL,
    DOCUMENT,
    UNFILTERED_DOCUMENT,
}
