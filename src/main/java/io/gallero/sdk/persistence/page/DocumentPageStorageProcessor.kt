/*
 * Creates a new page in a document from encoded bytes, a file Uri, a Bitmap or an ImageRef, with
 * the first two funnelling into the Bitmap and ImageRef overloads. Each of those assigns a random
 * page id, creates the page directory, applies the configured rotation and scale, and writes the
 * result to paths resolved by DocumentPageStorage through saveBitmapTo or saveImageRefTo from
 * PageStorageProcessor. The Bitmap path can also write document, unfiltered document and preview
 * images; the ImageRef path writes only the original. Both return PageData with a full-image
 * polygon and ERROR_NOTHING_DETECTED, since no detection runs here.
 */
package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import io.gallero.page.PageData
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.util.ImageUtils
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.bitmap.BitmapUtils
import java.io.IOException
import java.util.UUID

class DocumentPageStorageProcessor(
    private val pageStorage: DocumentPageStorage,
    pageStorageSettings: PageStorageSettings,
    imageFileIOProcessor: ImageFileIOProcessor
) : PageStorageProcessor(pageStorageSettings, imageFileIOProcessor) {

    /**
     * Kept as a property because the constructor parameter only reaches the superclass; it
     * supplies previewTargetMax for document previews.
     */
    private val storageSettings: PageStorageSettings = pageStorageSettings

    internal fun createPage(
        srcImage: ByteArray,
        configuration: Configuration,
        documentId: String
    ): PageData {
        val options = BitmapFactory.Options()
        // Undecodable bytes make decodeByteArray return null, so the non-null assertion throws
        // instead of creating a page.
        val bitmap =
            BitmapFactory.decodeByteArray(srcImage, 0, srcImage.size, options)!!
        val createPage = createPage(bitmap, configuration, documentId)
        bitmap.recycle()
        return createPage
    }

    internal fun createPage(
        srcImageUri: Uri,
        configuration: Configuration,
        documentId: String
    ): PageData {
        // The file is read with encryption disabled, and the reference is closed in the finally
        // block even when page creation throws.
        val imageRef = ImageRef.fromPath(
            srcImageUri.path ?: "",
            PathImageLoadOptions(encryptionMode = EncryptionMode.DISABLED)
        )
        val createPage = try {
            createPage(imageRef, configuration, documentId)
        } finally {
            imageRef.close()
        }
        return createPage
    }

    internal fun createPage(
        srcImage: Bitmap,
        configuration: Configuration,
        documentId: String
    ): PageData {
        // A fresh UUID gives each call its own directory, so repeated calls for the same source
        // never overwrite an earlier page.
        val pageId = UUID.randomUUID().toString()

        val pageDir = pageStorage.getPageDir(pageId, documentId)
        if (!pageDir.exists()) {
            val mkdirs = pageDir.mkdirs()
            // Nothing has been written yet when this throws, so no partial page files are left
            // behind.
            if (!mkdirs) {
                throw IOException("Couldn't create dir")
            }
        }

        val matrix: Matrix?
        var transformedImage: Bitmap = srcImage
        // Only a positive orientation causes rotation; zero or a negative value leaves the image
        // unrotated.
        val needsRotation = configuration.imageOrientation > 0
        val needsScaling = configuration.imageScale != 1f
        if (needsRotation or needsScaling) {
            matrix = Matrix().also {
                // Rotation is about the centre and scaling is applied after it; createBitmap sizes
                // the output to the transformed bounds, so 90 degrees at scale 0.5 turns 4000x3000
                // into 1500x2000, sampled without filtering.
                if (configuration.imageOrientation > 0) {
                    it.setRotate(
                        configuration.imageOrientation.toFloat(),
                        srcImage.width / 2.0f,
                        srcImage.height / 2.0f
                    )
                }
                if (configuration.imageScale != 1f) {
                    it.postScale(configuration.imageScale, configuration.imageScale)
                }
            }
            transformedImage = Bitmap.createBitmap(
                srcImage,
                0,
                0,
                srcImage.width,
                srcImage.height,
                matrix,
                false
            )
        }

        val originalImage = pageStorage.getOriginalImage(pageId, documentId)
        saveBitmapTo(originalImage, transformedImage)


        if (configuration.createDocument) {
            // The limit is applied only when both width and height are bounded; otherwise the
            // transformed image itself becomes the document image.
            val docImage =
                if (configuration.documentImageSizeLimit.height != Int.MAX_VALUE && configuration.documentImageSizeLimit.width != Int.MAX_VALUE)
                    BitmapUtils.scaleIfNeeded(
                        transformedImage,
                        configuration.documentImageSizeLimit.width,
                        configuration.documentImageSizeLimit.height
                    ) else transformedImage

            val documentImage = pageStorage.getDocumentImage(pageId, documentId)
            saveBitmapTo(documentImage, docImage)

            val unfilteredDocumentImage =
                pageStorage.getUnfilteredDocumentImage(pageId, documentId)
            // The same bitmap is saved again, so the unfiltered copy starts identical to the
            // document image.
            saveBitmapTo(unfilteredDocumentImage, docImage)

            if (configuration.createPreview) {
                // The scale maps the longer side onto previewTargetMax: with a target of 1000 and
                // a 2000x1500 image it is 0.5, giving 1000x750; smaller images are scaled up.
                val scale =
                    storageSettings.previewTargetMax / docImage.height.coerceAtLeast(docImage.width)
                        .toDouble()
                val pageDocumentImagePreview = Bitmap.createScaledBitmap(
                    docImage,
                    (docImage.width * scale).toInt(),
                    (docImage.height * scale).toInt(),
                    false
                )
                val documentImagePreview =
                    pageStorage.getDocumentImagePreview(pageId, documentId)
                saveBitmapTo(documentImagePreview, pageDocumentImagePreview)
                if (pageDocumentImagePreview !== srcImage) {
                    pageDocumentImagePreview.recycle()
                }
            }
            if (docImage !== srcImage) {
                docImage.recycle()
            }

            if (transformedImage !== srcImage) {
                transformedImage.recycle()
            }
        }

        if (transformedImage !== srcImage) {
            transformedImage.recycle()
        }

        val polygon = PolygonHelper.getFullPolygon()

        // Paths are resolved again from the ids; document and preview paths are included whether
        // or not createDocument caused files to be written there.
        return PageData(
            pageId,
            null,
            polygon,
            DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
            null,
            configuration.pageImageSource,
            pageStorage.getOriginalImage(pageId, documentId).absolutePath,
            pageStorage.getDocumentImage(pageId, documentId).absolutePath,
            pageStorage.getUnfilteredDocumentImage(pageId, documentId).absolutePath,
            pageStorage.getDocumentImagePreview(pageId, documentId).absolutePath
        )
    }


    internal fun createPage(
        srcImage: ImageRef,
        configuration: Configuration,
        documentId: String
    ): PageData {
        val pageId = UUID.randomUUID().toString()

        val pageDir = pageStorage.getPageDir(pageId, documentId)
        if (!pageDir.exists()) {
            val mkdirs = pageDir.mkdirs()
            if (!mkdirs) {
                throw IOException("Couldn't create dir")
            }
        }

        var transformedImage: ImageRef = srcImage
        val needsRotation = configuration.imageOrientation > 0
        val needsScaling = configuration.imageScale != 1f
        if (needsRotation or needsScaling) {
            // Info is read before any change, so the resize below is based on the source's longer
            // side, which a rotation does not alter.
            val srcImageInfo = srcImage.info().getOrNull()
                ?: throw IllegalStateException("ImageRef info is null, cannot process image.")
            val imageManipulator = GalleroSdkImageManipulator.create()

            // A failed rotation yields null from getOrNull and the image stays unrotated, with no
            // error raised.
            if (configuration.imageOrientation > 0) {
                val rotatedImage = imageManipulator.rotate(
                    srcImage,
                    with(ImageUtils) { configuration.imageOrientation.toImageRotation() }
                ).getOrNull()
                if (rotatedImage != null) {
                    transformedImage.close()
                    transformedImage = rotatedImage
                }
            }

            if (configuration.imageScale != 1f) {
                // The size passed is the scale times the source's longer side, so 0.5 on a
                // 4000x3000 image passes 2000.
                val scaledImage = imageManipulator.resize(
                    transformedImage, ((configuration.imageScale) *
                            srcImageInfo.width.coerceAtLeast(srcImageInfo.height)).toInt()
                ).getOrNull()
                if (scaledImage != null) {
                    transformedImage.close()
                    transformedImage = scaledImage
                }
            }
        }

        val originalImage = pageStorage.getOriginalImage(pageId, documentId)
        // The finally block closes only an image produced by the manipulator, never the srcImage
        // reference passed in by the caller.
        try {
            saveImageRefTo(originalImage, transformedImage)
        } finally {
            if (transformedImage !== srcImage) {
                transformedImage.close()
            }
        }

        val polygon = PolygonHelper.getFullPolygon()

        return PageData(
            pageId,
            null,
            polygon,
            DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
            null,
            configuration.pageImageSource,
            pageStorage.getOriginalImage(pageId, documentId).absolutePath,
            pageStorage.getDocumentImage(pageId, documentId).absolutePath,
            pageStorage.getUnfilteredDocumentImage(pageId, documentId).absolutePath,
            pageStorage.getDocumentImagePreview(pageId, documentId).absolutePath
        )
    }
}
