package io.gallero.sdk.camera

/**
 * Where the mock camera (fenriZo, see [CameraViewType.Mock]) reads its images from. Both paths are
 * read again on every use, so an implementation may switch images while the camera runs.
 */
interface FenriZoResourceProvider {
    /** Path or `file://` URI of the image delivered as every preview frame. */
    val frameImagePath: String

    /** Path or `file://` URI of the image returned when a picture is taken; null takes none. */
    val capturedImagePath: String?
}
