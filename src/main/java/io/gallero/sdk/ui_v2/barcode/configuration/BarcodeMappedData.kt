package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Represents a mapped data from the Barcode Scanner UI.
 */
@Parcelize
data class BarcodeMappedData(

    /**
     * The title to be displayed.
     */
    var title: String,

    /**
     * The subtitle to be displayed.
     */
    var subtitle: String,

    /**
     * The barcode image.
     */
    var barcodeImage: String,

) : Parcelable {

    /**
     * Every key is required: a missing one makes getValue throw, and a non-string value fails the
     * cast.
     */
    constructor(source: Map<String, Any?>) : this(
        title = source.getValue("title") as String,
        subtitle = source.getValue("subtitle") as String,
        barcodeImage = source.getValue("barcodeImage") as String,
    )

    constructor(json: JSONObject) : this(
        source = json.toMap(),
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("title", title)
        put("subtitle", subtitle)
        put("barcodeImage", barcodeImage)
    }

    /**
     * A plain copy is enough because every field is a String.
     */
    fun clone(): BarcodeMappedData = copy()

}
