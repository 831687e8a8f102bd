package io.gallero.sdk.util

import android.content.ContentResolver
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.getIfValid
import io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator

/**
 * The images behind the `content://` URIs among [uris], in their order, loaded from the encoded
 * bytes [contentResolver] gives for each; other URIs are left out (the callers read those from
 * their files). Fails with the first URI that can't be opened or decoded.
 */
fun filterContentUrisAndConvertToImageRefs(
    contentResolver: ContentResolver,
    uris: List<Uri>,
    options: BufferImageLoadOptions
): Result<List<ImageRef>> {
    val imageRefs = mutableListOf<ImageRef>()
    for (uri in uris.filter { it.scheme == ContentResolver.SCHEME_CONTENT }) {
        when (val imageRef = uri.toImageRef(contentResolver, options)) {
            is Result.Success -> imageRefs.add(imageRef.data)
            is Result.Failure -> {
                imageRefs.forEach { it.close() }
                return imageRef
            }
        }
    }
    return Result.Success(imageRefs)
}

/**
 * The image at this URI (any scheme [contentResolver] can open), loaded from its encoded bytes.
 */
fun Uri.toImageRef(
    contentResolver: ContentResolver,
    options: BufferImageLoadOptions = BufferImageLoadOptions()
): Result<ImageRef> = try {
    val stream = contentResolver.openInputStream(this)
        ?: return Result.IoError("Cannot open $this")
    stream.use { ImageRef.fromInputStream(it, options) }.getIfValid()
        ?.let { Result.Success(it) }
        ?: Result.InvalidImageRefError("Cannot decode the image at $this")
} catch (e: Exception) {
    Result.IoError(e.message ?: "Cannot read $this")
}

/**
 * Prepares a captured or imported image for the document pages: turns it clockwise by
 * [rotationDegrees] (a multiple of 90). At 0 the image itself is the result.
 */
fun ImageRef.preprocessImportedImage(rotationDegrees: Int): Result<ImageRef> {
    if (getIfValid() == null) return Result.InvalidImageRefError("The image reference is empty")
    val rotation = when (Math.floorMod(rotationDegrees / 90, 4)) {
        1 -> ImageRotation.CLOCKWISE_90
        2 -> ImageRotation.CLOCKWISE_180
        3 -> ImageRotation.COUNTERCLOCKWISE_90
        else -> return Result.Success(this)
    }
    return GalleroSdkImageManipulator.create().rotate(this, rotation)
}
