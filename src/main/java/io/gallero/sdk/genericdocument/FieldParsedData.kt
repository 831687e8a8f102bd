package io.gallero.sdk.genericdocument

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class FieldParsedData(
    /**
     * Type and format of this field.
     */
    val type: FieldDataFormat,

    /**
     * Value of this field in string format.
     */
    val value: String
) : Parcelable {

    /**
     * Creates the object from a JSON-like map.
     */
    constructor(source: Map<String, Any?>) : this(
        FieldDataFormat.fromJson(source.getValue("type") as String),
        source.getValue("value") as String
    )

    /**
     * Goes through the map constructor, so a missing "type" or "value" key throws
     * NoSuchElementException and a non-string value throws ClassCastException.
     */
    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // Written with toJson so that FieldDataFormat.fromJson can read it back.
        json.put("type", type.toJson())
        json.put("value", value)
        return json
    }

    fun clone(): FieldParsedData = FieldParsedData(type, value)
}
