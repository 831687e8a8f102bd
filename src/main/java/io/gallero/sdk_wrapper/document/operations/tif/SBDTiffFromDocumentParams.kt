package io.gallero.sdk_wrapper.document.operations.tif

import io.gallero.sdk.tiffgeneration.TiffGeneratorParameters

/**
 * The TIFF of the document [documentUuid] is written to the document's own TIFF location.
 */
internal data class SBDTiffFromDocumentParams(
    val documentUuid: String = "",
    val configuration: TiffGeneratorParameters = TiffGeneratorParameters(),
)
