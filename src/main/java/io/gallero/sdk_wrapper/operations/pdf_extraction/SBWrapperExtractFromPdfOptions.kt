package io.gallero.sdk_wrapper.operations.pdf_extraction

/**
 * How the pages of a PDF are written out as images.
 *
 * @property quality the JPEG quality of the images (0..100).
 * @property scaling the factor from the page size in points to the image size in pixels.
 */
data class SBWrapperExtractFromPdfOptions(
    val quality: Int = 90,
    val scaling: Float = 2.0f,
)
