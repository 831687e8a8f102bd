/*
 * Carries an image file URI, an ImageRotation that defaults to NONE, an overwrite flag and save
 * options.
 */
package io.gallero.sdk_wrapper.document.operations.image_operations

import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.SaveImageOptions

class SBDRotateImageFileArgs(
    val imageFileUri: String = "",
    val rotation: ImageRotation = ImageRotation.NONE,
    val overwrite: Boolean = false,
    val saveOptions: SaveImageOptions = SaveImageOptions()
)
