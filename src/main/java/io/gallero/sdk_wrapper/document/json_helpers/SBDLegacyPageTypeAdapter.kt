/*
 * Serializes legacy pages through a private flat wrapper. Write copies the page's fields, plus
 * file URIs from SBDWrapper's legacy page file storage, into the wrapper and lets SBWrapper.gson
 * turn it into text. Read parses the wrapper back into a Page. The URI fields only travel outward,
 * as toNativePage ignores them. Writing checks the file system, since the document URIs are
 * reported only when that image exists.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import android.graphics.PointF
import android.net.Uri
import androidx.core.net.toFile
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.page.PageImageSource
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.imageprocessing.LegacyFilter
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.withHash

class SBDLegacyPageTypeAdapter : TypeAdapter<Page>() {

    /**
     * These keys match the names of the wrapper's two nullable document URI properties.
     */
    companion object {
        const val DOCUMENT_IMAGE_FILE_URI_KEY = "documentImageFileUri"
        const val DOCUMENT_PREVIEW_IMAGE_FILE_URI_KEY = "documentPreviewImageFileUri"
    }

    /**
     * With Gson's default naming, its property names become the JSON keys. parametricFilters and
     * documentImageSizeLimit are nullable so that input lacking them still reads, with
     * toNativePage supplying defaults.
     */
    private data class SBDLegacyPageWrapper(
        val pageId: String,
        val polygon: List<PointF>,
        val detectionResult: DocumentDetectionStatus,
        val pageImageSource: PageImageSource,
        val filter: ImageFilterType,
        val parametricFilters: List<ParametricFilter>?,
        val documentImageSizeLimit: Page.Size?,
        val originalImageFileUri: String,
        val documentImageFileUri: String?,
        val originalPreviewImageFileUri: String,
        val documentPreviewImageFileUri: String?
    ) {
        /**
         * With no parametric filters, a NONE filter gives an empty list and any other filter a
         * single LegacyFilter built from its code. A missing size limit becomes a default
         * Page.Size().
         */
        fun toNativePage(): Page {
            return Page(
                pageId,
                polygon,
                detectionResult,
                filter,
                parametricFilters ?: (if (filter == ImageFilterType.NONE) listOf() else listOf(LegacyFilter(filter.code))),
                documentImageSizeLimit ?: Page.Size(),
                pageImageSource
            )
        }

        companion object {
            fun fromNativePage(page: Page): SBDLegacyPageWrapper {
                val storage = SBDWrapper.legacyPageFileStorage
                val originalImageFileUri = storage.getImageURI(page.pageId, PageFileType.ORIGINAL)
                val originalPreviewImageFileUri = storage.getPreviewImageURI(page.pageId, PageFileType.ORIGINAL)

                // toFile needs a file-scheme URI and throws otherwise, and the !! assumes the
                // storage returned a non-null URI.
                var documentImageFileUri: Uri? = storage.getImageURI(page.pageId, PageFileType.DOCUMENT)
                // The document image only exists once the page has been cropped/processed
                val documentPreviewImagefileuri = if (documentImageFileUri!!.toFile().exists()) storage.getPreviewImageURI(page.pageId, PageFileType.DOCUMENT) else {
                    // Clearing the URI keeps the pair consistent, so either both document URIs are
                    // emitted or neither is.
                    documentImageFileUri = null
                    null
                }

                return SBDLegacyPageWrapper(
                    page.pageId,
                    page.polygon,
                    page.detectionStatus,
                    page.pageImageSource,
                    page.filter,
                    page.parametricFilters,
                    page.documentImageSizeLimit,
                    originalImageFileUri.withHash(),
                    documentImageFileUri?.withHash(),
                    originalPreviewImageFileUri.withHash(),
                    documentPreviewImagefileuri?.withHash()
                )
            }
        }
    }

    override fun read(reader: JsonReader?): Page? {
        reader?.let {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return null
            }

            val obj = JsonParser.parseReader(reader).asJsonObject
            // Any value that is not an object makes asJsonObject throw before Gson binds the
            // wrapper.
            val pageWrapper = SBWrapper.gson.fromJson(obj, SBDLegacyPageWrapper::class.java)
            val page = pageWrapper.toNativePage()

            return page
        }

        return null
    }

    override fun write(writer: JsonWriter?, value: Page?) {
        val str = value?.let {
            val pageWrapper = SBDLegacyPageWrapper.fromNativePage(it)
            // The wrapper is rendered to a full string first, then inserted verbatim by jsonValue.
            SBWrapper.gson.toJson(pageWrapper)
        }

        if (str?.let { writer?.jsonValue(it) } == null) {
            writer?.nullValue()
        }
    }
}
