package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcelable
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * What the check scanner screen returns: how reading the check's MICR line went ([status]), the
 * check cropped from the picture, and the check's fields.
 */
@Parcelize
data class CheckScannerUiResult(
    val status: CheckMagneticInkStripScanningStatus,
    val croppedImage: ImageRef?,
    val check: GenericDocument?,
) : Parcelable {

    /** The JSON the host receives, keyed by the field names; absent parts are null. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("status", status.toJson())
        put("check", check?.toJson(config) ?: JSONObject.NULL)
        // When serializeImages is false, the key is absent rather than null.
        if (config.serializeImages) {
            put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
    }
}
