/*
 * Exposes legacy page operations to a JSON-based bridge. Each public entry point first gets
 * license info from SBDWrapper and returns early when that yields null, then hands its work to
 * SBWrapper.runFunction. The private helpers deserialize the JSON arguments, and most of them move
 * file or analyzer work onto SBWrapper.threadPool. They report success, a JSON result or the
 * caught throwable through SBResultDelegate's main-thread senders. Every operation shares the page
 * files in SBDWrapper.legacyPageFileStorage, and quality analysis uses the shared
 * SBDWrapper.documentQualityAnalyzer. getAllStoredPages is the one synchronous call and returns
 * page ids paired with preview image URIs.
 */
package io.gallero.sdk_wrapper.document.operations.legacy_page

import android.net.Uri

import androidx.core.net.toFile

import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.toJSONObject
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.getStringOrDefault
import io.gallero.sdk_wrapper.extensions.withHash
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

import kotlin.math.max
import kotlin.use

import org.json.JSONException
import org.json.JSONObject

object SBDLegacyPage {
    @JvmStatic
    public fun analyzePageQuality(
        argsAsJson: JSONObject,
        resultDelegate: SBResultDelegate

    ) {
		// The elvis return ends the call before runFunction when no license info comes back, so
		// the block never runs in that case.
		SBWrapper.runFunction(
            licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return,
            resultDelegate = resultDelegate,
        ) {
					analyzePageQualityFromJson(
            jsonObject = argsAsJson,
            delegate = resultDelegate,
        )
				}
	}
	

    @JvmStatic
    public fun refreshImageUris(
        argsAsJson: JSONObject,
        resultDelegate: SBResultDelegate

    ) {
		SBWrapper.runFunction(
            licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return,
            resultDelegate = resultDelegate,
        ) {
					refreshImageUrisFromJson(
            jsonObject = argsAsJson,
            delegate = resultDelegate,
        )
				}
	}
	

    @JvmStatic
    public fun removeAllPages(
        resultDelegate: SBResultDelegate
    ) {
		SBWrapper.runFunction(
            licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return,
            resultDelegate = resultDelegate,
        ) {
					removeAllPagesAsync(resultDelegate)
				}
	}
	

    @JvmStatic
    public fun removePage(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
		SBWrapper.runFunction(
            licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return,
            resultDelegate = resultDelegate,
        ) {
					removePageFromJson(paramsAsJSON, resultDelegate)
				}
	}
	

    @JvmStatic
    public fun setDocumentImage(
        argsAsJson: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
		SBWrapper.runFunction(
            licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return,
            resultDelegate = resultDelegate,
        ) {
					setDocumentImageFromJson(argsAsJson, resultDelegate) 
				}
	}


    @Throws(FileAccessException::class, JSONException::class) 
    public fun getAllStoredPages(): List<Pair<String,Uri>> {
			
			// Passing null means no delegate is told of a rejection; a null result just yields an
			// empty list.
			val licenseInfo = SBDWrapper.getLicenseInfoOrReject(null) ?: return emptyList()
			// An invalid license falls through to the empty list at the end instead of throwing.
			if(licenseInfo.isValid) {
					return SBDWrapper.legacyPageFileStorage.getStoredPages().map {
					// Each stored id is wrapped in a Page and serialized, so the preview URIs can
					// be read as JSON fields.
					val pageToSerialize = Page(it)
					val pageAsJSON = SBWrapper.gson.toJSONObject(pageToSerialize)
					// Prefers the document preview and falls back to the original preview. The
					// original preview is read only when the document preview is absent.
					val documentPreviewImageURI: String =  pageAsJSON.getStringOrDefault("documentPreviewImageFileUri", defaultValue = null) ?: pageAsJSON.getString("originalPreviewImageFileUri") 
					// If neither preview key is present, getString above throws JSONException,
					// which the method declares in its Throws annotation.
					val imageURI = Uri.parse(documentPreviewImageURI)
					it to imageURI
				}
			} 
			
			// Reached only when the license info is present but not valid.
			return listOf()
	}


    private fun refreshImageUrisFromJson(
        jsonObject: JSONObject,
        delegate: SBResultDelegate
    ) {
		// No storage access happens here: the result carries back exactly the pages that were
		// passed in.
		val args = jsonObject.deserialize(SBDLegacyPageRefreshImageUrisArguments::class.java)

		val result = SBDLegacyPageRefreshImageUrisResult(
            pages = args.pages,
        )

		val resultJSON = SBWrapper.gson.toJSONObject(result)
		SBResultDelegate.sendResultOnMainThread(delegate, resultJSON)
	}
	

    private fun removeAllPagesAsync(delegate: SBResultDelegate) {
		// Removal runs off the caller's thread, and the outcome arrives later through the
		// delegate.
		SBWrapper.threadPool.execute {
            removeAllPagesInternal(delegate)
        }
	}
	

    private fun setDocumentImageInternal(
		args: SBDSetDocumentImageArgs, 
		delegate: SBResultDelegate
    ) {
		try {
			// Overwrites the DOCUMENT image file of an already stored page id with the given
			// bitmap.
			SBDWrapper.legacyPageFileStorage.setImageForId(
                image = args.imageAsBitmap,
                existingPageId = args.page.pageId,
                type = PageFileType.DOCUMENT,
            )

			// Writes the new URIs, each passed through withHash, into the caller's own page JSON.
			// That same object is then sent back, so the client sees the updated document image
			// and preview locations.
			args.pageAsJson.put("documentImageFileUri",
                SBDWrapper.legacyPageFileStorage.getImageURI(
                    pageId = args.page.pageId,
                    type = PageFileType.DOCUMENT,
                ).withHash()
            )

			args.pageAsJson.put("documentPreviewImageFileUri",
                SBDWrapper.legacyPageFileStorage.getPreviewImageURI(
                    pageId = args.page.pageId,
                    type = PageFileType.DOCUMENT,
                ).withHash()
            )

			// The bitmap is recycled only after storing it and reading both URIs succeed, and it
			// must not be used after this line.
			args.imageAsBitmap.recycle()

			SBResultDelegate.sendResultOnMainThread(delegate, args.pageAsJson);
		} catch(throwable: Throwable) {
			SBResultDelegate.sendFailureOnMainThread(delegate, throwable)
		}
	}
	

    private fun setDocumentImageFromJson(
        jsonObject: JSONObject,
        delegate: SBResultDelegate

    ) {
		// Deserialization runs on the calling thread inside runFunction's block, so any error it
		// raises is not caught by the pool task's try/catch.
		val args = jsonObject.deserialize(SBDSetDocumentImageArgs::class.java)

		SBWrapper.threadPool.execute {
            setDocumentImageInternal(args, delegate)
        }
	}
	

    private fun removePageFromJson(
        jsonObject: JSONObject,
        delegate: SBResultDelegate
    ) {
		val params = jsonObject.deserialize(SBDRemoveLegacyPageParams::class.java)

		SBWrapper.threadPool.execute {
            removePageInternal(params, delegate)
        }
	}


    /**
     * Removes the legacy [Page] from the file system
     *
     */
    private fun removePageInternal(
        params: SBDRemoveLegacyPageParams,
        delegate: SBResultDelegate
    ) {
		return try {
			// A false return from remove is reported as a failure naming the page id, which is
			// separate from the thrown-error path below.
			if(SBDWrapper.legacyPageFileStorage.remove(params.page.pageId)) {
                SBResultDelegate.sendSuccessOnMainThread(delegate)
            } else {
                SBResultDelegate.sendFailureOnMainThread(
                    delegate = delegate,
                    error = "Cannot remove page with id: ${params.page.pageId}",
                )
            }
		} catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, throwable)
        }
	}

    /**
     * Removes all stored [Page]s from the file system
     *
     * @param delegate [SBResultDelegate] - callback wrapper for native operation
     */
    private fun removeAllPagesInternal(
        delegate: SBResultDelegate
    ) {
		try {
			// As with single removal, a false return and a thrown error are reported through
			// separate failure paths.
			if(SBDWrapper.legacyPageFileStorage.removeAll()) {
                SBResultDelegate.sendSuccessOnMainThread(delegate)
            } else {
                SBResultDelegate.sendFailureOnMainThread(
                    delegate = delegate,
                    error = "Cannot remove all legacy pages",
                )
            }
		} catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, throwable)
        }
	}


    private fun analyzePageQualityFromJson(
        jsonObject: JSONObject,
        delegate: SBResultDelegate

    ) {
		val args = jsonObject.deserialize(SBDAnalyzePageQualityArgs::class.java)

		SBWrapper.threadPool.execute {
            analyzePageQualityInternal(args, delegate)
        }
	}
	

    private fun analyzePageQualityInternal(
		args: SBDAnalyzePageQualityArgs, 
		delegate: SBResultDelegate
    ) {
		try {
			// Prefers the DOCUMENT image and uses ORIGINAL only when the document file does not
			// exist on disk. The androidx toFile call requires a file-scheme URI.
			var imageURI = SBDWrapper.legacyPageFileStorage.getImageURI(
                pageId = args.page.pageId,
                type = PageFileType.DOCUMENT,
            ).takeIf { it.toFile().exists() } ?: run {
                /* Fallback to the original image if document image is not available */
                SBDWrapper.legacyPageFileStorage.getImageURI(
                    pageId = args.page.pageId,
                    type = PageFileType.ORIGINAL,
                ).takeIf { it.toFile().exists() }
            }

			// When neither file exists, this error is caught below and delivered as a failure.
			if(imageURI == null) {
                throw SBWrapperError.NoImageForLegacyPage("analyzePageQuality", args.page.pageId)
            }

			val analyzer = SBDWrapper.documentQualityAnalyzer

			// For example, a limit of 800 by 1200 sets imageMaxLongSidePx to 1200. The
			// configuration is set on the shared analyzer and is not reset here, so it stays in
			// effect for later calls that pass no limit.
			args.imageSizeLimit?.let { maxSize ->
				analyzer.setConfiguration(
                    DocumentQualityAnalyzerConfiguration(
                            imageMaxLongSidePx = max(maxSize.width, maxSize.height),
                    )
                )
                .getOrThrow()
            }

			// The image ref and the analysis result are closed by use only after the result JSON
			// has been built and handed to the delegate.
			imageURI.toImageRef().use { imageRef ->
				
				analyzer.run(imageRef)
					.getOrThrow()
					.use { result ->
					    SBResultDelegate.sendResultOnMainThread(
                            delegate, result.toJson()
                        )
                    }
			}
	
		} catch (throwable: Throwable) {
			// Every failure in image lookup, configuration or analysis ends here and reaches the
			// delegate on the main thread.
			SBResultDelegate.sendFailureOnMainThread(delegate, throwable)
		}
	}
}
