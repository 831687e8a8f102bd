package io.gallero.sdk_wrapper.document.operations.image_filters

import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk_wrapper.arguments.SBImageInput

/**
 * The image to filter and the filters, applied in list order; the answer is a new image
 * reference.
 */
class SBDApplyImageFiltersOnImageArgs(
    val image: SBImageInput = SBImageInput(),
    val filters: List<ParametricFilter> = emptyList()
)
