package io.gallero.sdk_wrapper.document.operations.image_operations

import android.net.Uri
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.image_operations.SBImageOperations
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import java.util.UUID
import org.json.JSONObject

/**
 * The plugin's image operations. The image reference operations read the licence info and hand
 * on to [SBImageOperations]; rotate, resize and crop work on an image reference (answering the
 * new image's serialized reference) or on an image file (answering the URI of the written file).
 * Every one is behind the licence check.
 */
object SBDImageOperations {

    @JvmStatic
    fun getImageData(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.getImageData(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefSerialize(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefSerialize(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefDeserialize(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefDeserialize(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefFromImageFileUri(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefFromImageFileUri(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefFromEncodedBuffer(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefFromEncodedBuffer(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefHibernate(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefHibernate(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefClear(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefClear(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefInfo(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefInfo(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefSaveImage(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefSaveImage(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefEncodeImage(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefEncodeImage(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun imageRefRelease(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.imageRefRelease(it, paramsAsJson, resultDelegate) }
    }

    @JvmStatic
    fun makeSnapshot(resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.makeSnapshot(it, resultDelegate) }
    }

    @JvmStatic
    fun releaseAllImageRefs(resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { SBImageOperations.releaseAllImageRefs(it, resultDelegate) }
    }

    @JvmStatic
    fun rotateImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        runGuarded(argsAsJson, resultDelegate, SBDRotateImageArgs::class.java) { args ->
            answerImageRef(args.image, resultDelegate) { rotate(it, args.rotation) }
        }

    @JvmStatic
    fun rotateImageFile(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        runGuarded(argsAsJson, resultDelegate, SBDRotateImageFileArgs::class.java) { args ->
            answerImageFile(args.imageFileUri, args.overwrite, args.saveOptions, resultDelegate) { rotate(it, args.rotation) }
        }

    @JvmStatic
    fun resizeImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        runGuarded(argsAsJson, resultDelegate, SBDResizeImageArgs::class.java) { args ->
            answerImageRef(args.image, resultDelegate) { resize(it, args.maxSize) }
        }

    @JvmStatic
    fun resizeImageFile(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        runGuarded(argsAsJson, resultDelegate, SBDResizeImageFileArgs::class.java) { args ->
            answerImageFile(args.imageFileUri, args.overwrite, args.saveOptions, resultDelegate) { resize(it, args.maxSize) }
        }

    @JvmStatic
    fun cropImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        runGuarded(argsAsJson, resultDelegate, SBDCropImageArgs::class.java) { args ->
            answerImageRef(args.image, resultDelegate) { crop(it, args.polygon) }
        }

    @JvmStatic
    fun cropImageFile(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        runGuarded(argsAsJson, resultDelegate, SBDCropImageFileArgs::class.java) { args ->
            answerImageFile(args.imageFileUri, args.overwrite, args.saveOptions, resultDelegate) { crop(it, args.polygon) }
        }

    private fun rotate(image: ImageRef, rotation: io.gallero.sdk.image.ImageRotation): ImageRef =
        GalleroSdkImageManipulator.create().rotate(image, rotation).getOrThrow()

    private fun resize(image: ImageRef, maxSize: Double): ImageRef =
        GalleroSdkImageManipulator.create().resize(image, maxSize.toInt()).getOrThrow()

    /**
     * A perspective crop to the polygon, by the image engine that crops the document pages.
     */
    private fun crop(image: ImageRef, polygon: List<android.graphics.PointF>): ImageRef =
        GalleroSdkImageProcessor.create().crop(image, polygon).getOrThrow()

    /**
     * The gate every operation here goes through: the licence check, the arguments read on the
     * calling thread (malformed ones fail through runFunction), then [work] on the wrapper's pool,
     * whose throws go to the delegate.
     */
    internal fun <A> runGuarded(
        argsAsJson: JSONObject,
        resultDelegate: SBResultDelegate,
        argsClass: Class<A>,
        work: (A) -> Unit
    ) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(licenseInfo, resultDelegate) {
                val args = argsAsJson.deserialize(argsClass)
                SBWrapper.threadPool.execute {
                    try {
                        work(args)
                    } catch (throwable: Throwable) {
                        resultDelegate.sendFailureOnMainThread(throwable)
                    }
                }
            }
        }
    }

    /**
     * Runs [operation] on the input image and answers the new image's serialized reference. The
     * input and the local handle of the result are closed; the serialized reference keeps the
     * result alive for the caller.
     */
    internal fun answerImageRef(image: SBImageInput, resultDelegate: SBResultDelegate, operation: (ImageRef) -> ImageRef) {
        image.imageRef.use { source ->
            operation(source).use { result ->
                resultDelegate.sendResultOnMainThread(result.serialize())
            }
        }
    }

    /**
     * Runs [operation] on the image in [imageFileUri] and writes the result with [saveOptions]:
     * over the file itself when [overwrite] is set and it is a file, else to a new file among the
     * wrapper's temporary files. Answers the written file's URI.
     */
    internal fun answerImageFile(
        imageFileUri: String,
        overwrite: Boolean,
        saveOptions: SaveImageOptions,
        resultDelegate: SBResultDelegate,
        operation: (ImageRef) -> ImageRef
    ) {
        val uri = imageFileUri.toValidUri()
        val sourcePath = uri.path.takeIf { uri.scheme == "file" }
        val target = if (overwrite && sourcePath != null) {
            File(sourcePath)
        } else {
            val extension = sourcePath?.let { File(it).extension }?.takeIf { it.isNotEmpty() } ?: "jpg"
            File(SBStorageUtils.tmpFilesDirectory, "${UUID.randomUUID()}.$extension")
        }
        uri.toImageRef().use { source ->
            operation(source).use { result ->
                result.saveImage(target.path, saveOptions).getOrThrow()
            }
        }
        resultDelegate.sendResultOnMainThread(Uri.fromFile(target).toString())
    }
}
