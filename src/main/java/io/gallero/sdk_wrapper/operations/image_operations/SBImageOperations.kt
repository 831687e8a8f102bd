/*
 * Turns JSON-encoded requests into image-reference operations and reports each outcome through a
 * result delegate on the main thread. Each public entry point passes its work to
 * SBWrapper.runFunction along with the license info. A private dispatch method then deserializes
 * the JSON into a typed params object and, for most operations, queues the real work on
 * SBWrapper.threadPool. The worker methods create an ImageRef or reopen one by its UUID inside
 * use, so the handle is closed afterwards, and they turn any Throwable into a failure callback.
 * Errors raised before the hand-off to the pool, such as bad JSON or a URI without a path, are
 * thrown out of the dispatch method into runFunction's block.
 */
package io.gallero.sdk_wrapper.operations.image_operations

import android.util.Base64
import io.gallero.sdk.common.ByteArrayJson
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.common.toBase64
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.GalleroSdkImageRefProfiler
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendSuccessOnMainThread
import org.json.JSONObject

/**
 * Has no fields of its own, so every call depends only on its arguments and on the shared
 * SBWrapper.threadPool and ImageRef.CREATOR.
 */
object SBImageOperations {

    /**
     * Runs on the calling thread with no try/catch, so a deserialization error or a failed
     * encodeImage result is thrown into runFunction's block instead of reaching
     * sendFailureOnMainThread here.
     */
    private fun readImageData(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBReadImageDataParams =
            paramsAsJSON.deserialize(SBReadImageDataParams::class.java)
        val encodedString =
            params.imageFileUri.toValidUri().toImageRef().use {
                // Base64.DEFAULT keeps padding and inserts line breaks, so the string the caller
                // gets can contain newlines.
                Base64.encodeToString(it.encodeImage().getOrThrow(), Base64.DEFAULT)
            }
        resultDelegate.sendResultOnMainThread(encodedString)
    }

    /**
     * Unlike most entry points, the image is read and encoded synchronously inside runFunction
     * rather than on the thread pool.
     */
    fun getImageData(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            readImageData(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }
    }

    /**
     * This private overload takes only the delegate; the call in the public makeSnapshot resolves
     * here because its argument list has no licenseInfo.
     */
    private fun makeSnapshot(resultDelegate: SBResultDelegate) {
        try {
            // The profiler snapshot is serialized with ToJsonConfiguration(false) and sent as a
            // JSON string; any failure becomes a failure callback.
            val snapshot = GalleroSdkImageRefProfiler.makeSnapshot().toJson(ToJsonConfiguration(false))
            resultDelegate.sendResultOnMainThread(snapshot)
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }
    }

    /**
     * Releases every image held by ImageRef.CREATOR at once, so any UUID handed out earlier may no
     * longer be usable afterwards.
     */
    private fun releaseAllImagesNow(resultDelegate: SBResultDelegate) {
        try {
            ImageRef.CREATOR.releaseAllImages()
            resultDelegate.sendSuccessOnMainThread()
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }
    }

    /**
     * Runs on a pool thread. It receives a path that dispatchFromFileUri has already checked for
     * null, creates the image and sends its serialized form before use closes the local handle.
     */
    private fun imageRefFromFileUri(
        path: String, params: SBImageRefFromFileUriParams, resultDelegate: SBResultDelegate) =
        try {
            ImageRef.CREATOR.fromPath(path, options = params.options).use {
                resultDelegate.sendResultOnMainThread(it.serialize())
            }
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }

    /**
     * A malformed Base64 buffer makes fromBase64 throw inside the try, so it is reported as a
     * failure instead of escaping the pool thread.
     */
    private fun imageRefFromEncodedBuffer(params: SBImageRefFromEncodedBufferParams,
                                          resultDelegate: SBResultDelegate) =
        try {
            ImageRef.CREATOR.fromEncodedBuffer(
                encodedBuffer = ByteArrayJson.fromBase64(params.buffer),
                options = params.options
            ).use {
                resultDelegate.sendResultOnMainThread(it.serialize())
            }
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }

    /**
     * Reopens the existing image by its unique UUID, clears it and sends a payload-less success
     * before use closes this handle.
     */
    private fun clearImageRef(params: SBImageRefClearParams, resultDelegate: SBResultDelegate) =
        try {
            ImageRef(params.uniqueUUID, true).use { imageRef ->
                imageRef.clear()
                resultDelegate.sendSuccessOnMainThread()
            }
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }

    /**
     * Same shape as clearImageRef, but calls hibernate on the image.
     */
    private fun hibernateImageRef(params: SBImageRefHibernateParams, resultDelegate: SBResultDelegate) =
        try {
            ImageRef(params.uniqueUUID, true).use { imageRef ->
                imageRef.hibernate()
                resultDelegate.sendSuccessOnMainThread()
            }
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }

    /**
     * The path is the one already resolved from params.path. On success the delegate gets the
     * boolean true rather than a plain success signal, and a failed save result is rethrown by
     * getOrThrow and reported as a failure.
     */
    private fun saveImage(params: SBImageRefSaveImageParams,
                          resultDelegate: SBResultDelegate, path: String) =
        try {
            ImageRef(params.uniqueUUID, true).use { imageRef ->
                imageRef.saveImage(path, params.options).getOrThrow()
                resultDelegate.sendResultOnMainThread(true)
            }
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }

    /**
     * Every public entry point below follows one pattern: runFunction gets the license info and
     * the delegate, and its block calls the matching dispatch method, which reports results
     * through the same delegate.
     */
    fun imageRefFromImageFileUri(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchFromFileUri(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    fun imageRefFromEncodedBuffer(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchFromEncodedBuffer(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    fun imageRefClear(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchImageRefClear(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    fun imageRefHibernate(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchHibernateImageRef(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    fun imageRefSaveImage(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchSaveImageRef(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    /**
     * Takes no JSON because the release covers all images, not one UUID.
     */
    fun releaseAllImageRefs(licenseInfo: LicenseInfo, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            releaseAllImagesNow(resultDelegate = resultDelegate)
        }

    fun makeSnapshot(licenseInfo: LicenseInfo, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            makeSnapshot(resultDelegate = resultDelegate)
        }

    fun imageRefEncodeImage(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchEncodeImageRef(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    fun imageRefInfo(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchImageRefInfo(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    /**
     * Despite its name, this routes to dispatchUpgradeImageRef, which upgrades a serialized
     * reference by UUID.
     */
    fun imageRefDeserialize(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchUpgradeImageRef(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    fun imageRefRelease(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchReleaseImageRef(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    fun imageRefSerialize(licenseInfo: LicenseInfo, paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = licenseInfo, resultDelegate = resultDelegate) {
            dispatchSerializeImageRef(paramsAsJSON = paramsAsJSON, resultDelegate = resultDelegate)
        }

    /**
     * Deserializing and validating the path happen on the caller's thread, so their errors surface
     * before any work is queued.
     */
    private fun dispatchFromFileUri(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefFromFileUriParams =
            paramsAsJSON.deserialize(SBImageRefFromFileUriParams::class.java)
        params.uri.toValidUri().path.let { it ->
            it ?: throw SBWrapperError.InvalidPath(params.uri)
            // The image work runs asynchronously, so this method returns before any result is
            // sent.
            SBWrapper.threadPool.execute {
                imageRefFromFileUri(
                    path = it,
                    params = params,
                    resultDelegate = resultDelegate
                )
            }
        }
    }

    /**
     * Only deserialization happens here; decoding the Base64 buffer is deferred to the pool
     * thread, where its errors are caught.
     */
    private fun dispatchFromEncodedBuffer(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefFromEncodedBufferParams =
            paramsAsJSON.deserialize(SBImageRefFromEncodedBufferParams::class.java)
        SBWrapper.threadPool.execute {
            imageRefFromEncodedBuffer(params = params, resultDelegate = resultDelegate)
        }
    }

    private fun dispatchImageRefClear(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefClearParams =
            paramsAsJSON.deserialize(SBImageRefClearParams::class.java)
        SBWrapper.threadPool.execute {
            clearImageRef(params = params, resultDelegate = resultDelegate)
        }
    }

    private fun dispatchHibernateImageRef(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefHibernateParams =
            paramsAsJSON.deserialize(SBImageRefHibernateParams::class.java)
        SBWrapper.threadPool.execute {
            hibernateImageRef(params = params, resultDelegate = resultDelegate)
        }
    }

    /**
     * Checks the destination path the same way as dispatchFromFileUri; a path-less URI throws
     * InvalidPath carrying params.path.
     */
    private fun dispatchSaveImageRef(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefSaveImageParams =
            paramsAsJSON.deserialize(SBImageRefSaveImageParams::class.java)
        params.path.toValidUri().path.let { it ->
            it ?: throw SBWrapperError.InvalidPath(params.path)
            SBWrapper.threadPool.execute {
                saveImage(params = params, resultDelegate = resultDelegate, path = it)
            }
        }
    }

    /**
     * Encodes the image with the caller-supplied options, then converts the bytes with toBase64
     * before sending them as the result.
     */
    private fun encodeImageRef(params: SBImageRefEncodeImageParams, resultDelegate: SBResultDelegate) =
        try {
            ImageRef(params.uniqueUUID, true).use { imageRef ->
                imageRef.encodeImage(params.options)
                    .getOrThrow()
                    .toBase64().let {
                        resultDelegate.sendResultOnMainThread(it)
                    }
            }
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }

    private fun dispatchEncodeImageRef(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefEncodeImageParams =
            paramsAsJSON.deserialize(SBImageRefEncodeImageParams::class.java)
        SBWrapper.threadPool.execute {
            encodeImageRef(params = params, resultDelegate = resultDelegate)
        }
    }

    /**
     * A failed info result is rethrown by getOrThrow and caught below. On success the info is
     * converted to JSON and sent as the result.
     */
    private fun sendImageInfo(params: SBImageRefInfoParams, resultDelegate: SBResultDelegate) =
        try {
            ImageRef(params.uniqueUUID, true).use { imageRef ->
                val info = imageRef.info().getOrThrow()
                val json = info.toJson()
                resultDelegate.sendResultOnMainThread(json)
            }
        } catch (e: Throwable) {
            resultDelegate.sendFailureOnMainThread(e)
        }

    private fun dispatchImageRefInfo(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefInfoParams =
            paramsAsJSON.deserialize(SBImageRefInfoParams::class.java)
        SBWrapper.threadPool.execute {
            sendImageInfo(params = params, resultDelegate = resultDelegate)
        }
    }

    /**
     * Runs on the calling thread without a try/catch. Whatever upgradeSerializedReference returns
     * for the UUID is sent unchanged, and any exception goes into runFunction's block.
     */
    private fun dispatchUpgradeImageRef(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefDeserializeParams =
            paramsAsJSON.deserialize(SBImageRefDeserializeParams::class.java)
        ImageRef.CREATOR.upgradeSerializedReference(params.uniqueUUID).let {
            resultDelegate.sendResultOnMainThread(it)
        }
    }

    /**
     * Releases the strong reference for one UUID synchronously and forwards its return value
     * directly as the result.
     */
    private fun dispatchReleaseImageRef(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefReleaseParams =
            paramsAsJSON.deserialize(SBImageRefReleaseParams::class.java)
        ImageRef.CREATOR.releaseStrongReference(params.uniqueUUID).let {
            resultDelegate.sendResultOnMainThread(it)
        }
    }

    /**
     * Acquires a serialized reference for the UUID synchronously and sends the returned value
     * unchanged; this pairs with dispatchUpgradeImageRef, which upgrades such a reference.
     */
    private fun dispatchSerializeImageRef(paramsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val params: SBImageRefSerializeParams =
            paramsAsJSON.deserialize(SBImageRefSerializeParams::class.java)
        ImageRef.CREATOR.acquireSerializedReference(params.uniqueUUID).let {
            resultDelegate.sendResultOnMainThread(it)
        }
    }
}
