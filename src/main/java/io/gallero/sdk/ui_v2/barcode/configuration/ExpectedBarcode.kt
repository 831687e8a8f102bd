package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Represents an expected barcode with specific properties.
 * @param barcodeValue The value of the barcode.
 * @param title The title of the barcode.
 * @param image The image representation of the barcode.
 * @param count The expected count of the barcode instances.
 */
@Parcelize
data class ExpectedBarcode(
    var barcodeValue: String,
    var title: String? = null,
    var image: String? = null,
    var count: Int = 1
) : Parcelable {

    /**
     * Serializes an [ExpectedBarcode] object to a [JSONObject].
     * @param config Optional configuration for serialization.
     * @return The serialized [JSONObject] representation of the [ExpectedBarcode].
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("barcodeValue", barcodeValue)
        // Null is stored as JSONObject.NULL so the key stays in the output. The map constructor
        // turns it back into null.
        json.put("title", title ?: JSONObject.NULL)
        json.put("image", image ?: JSONObject.NULL)
        json.put("count", count)
        return json
    }

    /**
     * Deserializes a [JSONObject] to an [ExpectedBarcode] object.
     * @param json The [JSONObject] to deserialize.
     */
    constructor(json: JSONObject) : this(
        json.toMap()
    )

    /**
     * barcodeValue is required, and getValue throws NoSuchElementException when it is absent.
     * JSONObject.NULL for title or image becomes null. count is truncated by toInt(), so 2.7 gives
     * 2.
     */
    constructor(source: Map<String, Any?>) : this(
        barcodeValue = source.getValue("barcodeValue") as String,
        title = if (source.containsKey("title") && source["title"] != JSONObject.NULL) source["title"] as String? else null,
        image = if (source.containsKey("image") && source["image"] != JSONObject.NULL) source["image"] as String? else null,
        count = if (source.containsKey("count")) (source["count"] as Number).toInt() else 1
    )

    /**
     * Creates a clone of the current [ExpectedBarcode] instance.
     * @return A new [ExpectedBarcode] instance that is a deep copy of the current instance.
     */
    fun clone(): ExpectedBarcode {
        // A shallow copy is enough here because every field holds an immutable String or an Int.
        return this.copy()
    }
}
