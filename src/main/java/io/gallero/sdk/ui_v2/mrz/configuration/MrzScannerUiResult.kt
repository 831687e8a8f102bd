package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * What the MRZ scanner screen returns: the MRZ text as read ([rawMrz], lines joined by newlines)
 * and the document parsed from it, or null when it could not be parsed.
 */
@Parcelize
data class MrzScannerUiResult(
    val rawMrz: String,
    val document: GenericDocument?,
) : Parcelable {

    /** The JSON the host receives, keyed by the field names; a missing document is null. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("rawMrz", rawMrz)
        put("document", document?.toJson(config) ?: JSONObject.NULL)
    }
}
