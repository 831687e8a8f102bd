package io.gallero.sdk_wrapper.document.operations.legacy_page

import android.graphics.Bitmap
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.toBitmap
import io.gallero.sdk_wrapper.extensions.toValidUri
import org.json.JSONObject

/**
 * A legacy page (`page`, in the JSON form of the legacy page adapter) and the image file
 * (`imageFileUri`) that becomes its document image. The page's JSON is kept as sent, since the
 * answer is that JSON with the new image URIs put in.
 */
class SBDSetDocumentImageArgs(
    @SerializedName("page") private val pageJson: JsonObject = JsonObject(),
    private val imageFileUri: String = ""
) {
    /** The page JSON as the caller sent it. */
    @delegate:Transient
    val pageAsJson: JSONObject by lazy { JSONObject(pageJson.toString()) }

    /** The page, decoded with the wrapper's legacy page adapter. */
    @delegate:Transient
    val page: Page by lazy { SBWrapper.gson.fromJson(pageJson, Page::class.java) }

    /** The new document image, decoded from the file when first read. */
    @delegate:Transient
    val imageAsBitmap: Bitmap by lazy { imageFileUri.toValidUri().toBitmap() }
}
