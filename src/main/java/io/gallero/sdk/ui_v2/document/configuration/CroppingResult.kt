package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * What the cropping screen returns: the document and page it cropped, and [errorMessage] when the
 * crop could not be saved (null on success).
 */
@Parcelize
data class CroppingResult(
    val documentUuid: String,
    val pageUuid: String,
    val errorMessage: String? = null,
) : Parcelable {

    /** The JSON the wrapper hands back to its caller. */
    fun toJson(): JSONObject = JSONObject().apply {
        put("documentUuid", documentUuid)
        put("pageUuid", pageUuid)
        put("errorMessage", errorMessage ?: JSONObject.NULL)
    }
}
