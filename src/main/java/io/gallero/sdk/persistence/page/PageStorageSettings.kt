package io.gallero.sdk.persistence.page

import io.gallero.sdk.persistence.CameraImageFormat

/**
 * How page images are stored: the file format and its quality, whether file names get the
 * format's extension, and the size of the longer side of preview images. The values are read from
 * the builder once, when build() runs.
 */
class PageStorageSettings private constructor(builder: Builder) {
    val imageFormat: CameraImageFormat = builder.imageFormat
    val imageQuality: Int = builder.imageQuality
    val addImageFileFormatExtension: Boolean = builder.addImageFileFormatExtension
    val previewTargetMax: Int = builder.previewTargetMax

    class Builder {
        /**
         * Defaults: JPEG at quality 90, file names with their extension (so viewers can tell the
         * type from the name), previews 400 px on the longer side.
         */
        var imageFormat: CameraImageFormat = CameraImageFormat.JPG
            private set
        var imageQuality: Int = 90
            private set
        var addImageFileFormatExtension: Boolean = true
            private set
        var previewTargetMax: Int = 400
            private set

        fun build(): PageStorageSettings = PageStorageSettings(this)

        /**
         * Sets the format page images are stored in.
         */
        fun imageFormat(imageFormat: CameraImageFormat) = apply {
            this.imageFormat = imageFormat
        }

        /**
         * Sets the compression quality (0-100) of stored page images; PNG ignores it.
         */
        fun imageQuality(imageQuality: Int) = apply {
            this.imageQuality = imageQuality
        }
    }
}
