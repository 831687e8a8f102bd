/*
 * Makes TIFF files from a stored document or from a list of image inputs. Each public entry gets
 * the licence info or returns, then runs its start step inside runFunction. The start step
 * deserializes the arguments and queues the generation on the wrapper's pool. The worker answers
 * the delegate on the main thread with the TIFF's file URI or with the thrown error.
 */
package io.gallero.sdk_wrapper.document.operations.tif

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * TIFF generation for the plugin: from images, or from a stored document. Both answer with the
 * TIFF's file URI.
 */
object SBDTiff {
    @JvmStatic
    fun createFromDocument(paramsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // A null license info has already been reported to the delegate.
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(info, resultDelegate) {
            startCreateFromDocument(paramsAsJson, resultDelegate)
        }
    }

    @JvmStatic
    fun generateFromImages(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(info, resultDelegate) {
            startGenerateFromImages(argsAsJson, resultDelegate)
        }
    }

    private fun startCreateFromDocument(jsonObject: JSONObject, delegate: SBResultDelegate) {
        // Parsing runs on the calling thread, so bad input fails before any work is queued.
        val params = jsonObject.deserialize(SBDTiffFromDocumentParams::class.java)
        SBWrapper.threadPool.execute {
            createTiffFromDocument(params, delegate)
        }
    }

    private fun createTiffFromDocument(params: SBDTiffFromDocumentParams, delegate: SBResultDelegate) {
        // A failed step's getOrThrow throws into the catch, so the delegate is rejected and the
        // error does not escape on the pool thread.
        try {
            val document = SBDWrapper.documentApi.loadDocument(params.documentUuid).getOrThrow()
            // Written to the document's own TIFF location.
            SBDWrapper.tiffGenerator.generateFromDocument(document, null, params.configuration).getOrThrow()
            // toFile accepts only a file-scheme URI, so another scheme throws and is reported as a
            // failure; the answer is always a file URI string.
            SBResultDelegate.sendResultOnMainThread(delegate, Uri.fromFile(document.tiffUri.toFile()).toString())
        } catch (t: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, t)
        }
    }

    private fun startGenerateFromImages(jsonObject: JSONObject, delegate: SBResultDelegate) {
        val args = jsonObject.deserialize(SBDCreateTiffFromImagesArguments::class.java)
        // Rejects an empty list on the calling thread, before a worker is queued.
        if (args.images.isEmpty()) throw SBWrapperError.NoImages()
        SBWrapper.threadPool.execute {
            createTiffFromImages(args, delegate)
        }
    }

    private fun createTiffFromImages(arguments: SBDCreateTiffFromImagesArguments, delegate: SBResultDelegate) {
        val imageRefs = mutableListOf<ImageRef>()
        try {
            // Refs are added to the outer list one by one, so those made before a failing input
            // are still closed in finally.
            arguments.images.mapTo(imageRefs) { it.imageRef }
            // A random name keeps concurrent calls from writing to the same temporary file.
            val file = File(SBStorageUtils.tmpFilesDirectory, "${UUID.randomUUID()}.tiff")
            SBDWrapper.tiffGenerator
                .generateToFileFromImageRefs(imageRefs, file, arguments.configuration)
                .getOrThrow()
            SBResultDelegate.sendResultOnMainThread(delegate, Uri.fromFile(file).toString())
        } catch (t: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, t)
        } finally {
            // Runs on success and on failure, so every ref that was created gets closed.
            imageRefs.forEach { it.close() }
        }
    }
}
