package io.gallero.sdk.tiffgeneration

import io.gallero.sdk.imageprocessing.ParametricFilter

/**
 * How the [TiffGenerator] writes a TIFF.
 *
 * @property compression the compression of every page. The CCITT modes store black and white
 * only, so pages are binarized for them.
 * @property dpi the resolution written into every page (X and Y).
 * @property jpegQuality the quality (0..100) for JPEG compression.
 * @property binarizationFilter the filter that binarizes the pages when binarization is asked
 * for; with none set, a page is binarized only when it must be (CCITT) or when asked explicitly.
 * @property userFields custom fields written into every page.
 */
data class TiffGeneratorParameters(
    var compression: Compression = Compression.LZW,
    var dpi: Int = 72,
    var jpegQuality: Int = 80,
    var binarizationFilter: ParametricFilter? = null,
    var userFields: List<UserFieldValue> = emptyList()
) {

    /**
     * The compressions a TIFF page can be written with.
     */
    enum class Compression {
        NONE,
        CCITT_T4,
        CCITT_T6,
        LZW,
        DEFLATE,
        JPEG
    }
}
