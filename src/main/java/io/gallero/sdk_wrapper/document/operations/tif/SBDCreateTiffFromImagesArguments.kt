package io.gallero.sdk_wrapper.document.operations.tif

import io.gallero.sdk.tiffgeneration.TiffGeneratorParameters
import io.gallero.sdk_wrapper.arguments.SBImageInput

/**
 * An omitted images field becomes empty, which SBDTiff rejects with NoImages.
 */
internal data class SBDCreateTiffFromImagesArguments(
    val images: List<SBImageInput> = emptyList(),
    val configuration: TiffGeneratorParameters = TiffGeneratorParameters(),
)
