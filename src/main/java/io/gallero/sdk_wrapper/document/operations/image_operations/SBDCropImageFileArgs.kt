/*
 * Carries an image file URI, a PointF polygon, an overwrite flag and save options; all fields have
 * defaults.
 */
package io.gallero.sdk_wrapper.document.operations.image_operations

import android.graphics.PointF
import io.gallero.sdk.image.SaveImageOptions

class SBDCropImageFileArgs(
    val imageFileUri: String = "",
    val polygon: List<PointF> = emptyList(),
    val overwrite: Boolean = false,
    val saveOptions: SaveImageOptions = SaveImageOptions()
)
