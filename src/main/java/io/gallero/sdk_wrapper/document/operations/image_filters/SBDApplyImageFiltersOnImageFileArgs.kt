/*
 * Plain class, compared by reference, carrying an image file URI, parametric filters, an overwrite
 * flag and save options.
 */
package io.gallero.sdk_wrapper.document.operations.image_filters

import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.imageprocessing.ParametricFilter

class SBDApplyImageFiltersOnImageFileArgs(
    val imageFileUri: String = "",
    val filters: List<ParametricFilter> = emptyList(),
    val overwrite: Boolean = false,
    val saveOptions: SaveImageOptions = SaveImageOptions()
)
