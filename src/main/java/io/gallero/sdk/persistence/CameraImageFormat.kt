package io.gallero.sdk.persistence

import android.graphics.Bitmap
import io.gallero.sdk.image.EncodingFormat

/**
 * The file format in which page images are stored. Each format carries the extension added to
 * the stored file names (with its dot) and the encoders that write it.
 */
enum class CameraImageFormat(
    val formatExtension: String,
    val compressFormat: Bitmap.CompressFormat,
    val encodingFormat: EncodingFormat,
) {
    JPG(".jpg", Bitmap.CompressFormat.JPEG, EncodingFormat.JPEG),
    PNG(".png", Bitmap.CompressFormat.PNG, EncodingFormat.PNG),
}
