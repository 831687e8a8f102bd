/*
 * Carries an image file URI, a Double maximum size, an overwrite flag and save options.
 */
package io.gallero.sdk_wrapper.document.operations.image_operations

import io.gallero.sdk.image.SaveImageOptions

class SBDResizeImageFileArgs(
    val imageFileUri: String = "",
    val maxSize: Double = 0.0,
    val overwrite: Boolean = false,
    val saveOptions: SaveImageOptions = SaveImageOptions()
)
