package io.gallero.sdk.genericdocument

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class FieldType(
    /**
     * A short name for the field.
     */
    val name: String,

    /**
     * A full descriptive name for the field.
     */
    val fullName: String,

    /**
     * A normalized unique ID for the field.
     */
    val normalizedName: String,

    /**
     * A common field type, which this field belongs to.
     */
    val commonType: CommonFieldType?,

    /**
     * A list index of the field, available when the [FieldType] is part of a list of field types.
     */
    val listIndex: Int? = null
) : Parcelable {

    /**
     * Creates the object from a JSON-like map. An unknown common type is read as null.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("name") as String,
        source.getValue("fullName") as String,
        source.getValue("normalizedName") as String,
        kotlin.runCatching {
            // Any failure here, such as a missing "commonType" key or a string fromJson rejects,
            // is caught by runCatching and read as null, like JSON null.
            if (source.getValue("commonType") != JSONObject.NULL)
                CommonFieldType.fromJson(source.getValue("commonType") as String)
            else null
        }.getOrNull(),
        if (source.containsKey("listIndex") && source["listIndex"] != JSONObject.NULL)
            (source["listIndex"] as Number).toInt()
        else null
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("fullName", fullName)
        json.put("normalizedName", normalizedName)
        // Nulls are written as JSONObject.NULL, so the key stays present and the map constructor
        // reads it back as null.
        json.put("commonType", commonType?.toJson() ?: JSONObject.NULL)
        // Read back as a Number and converted with toInt(), so 2.0 gives listIndex 2.
        json.put("listIndex", listIndex ?: JSONObject.NULL)
        return json
    }

    fun clone(): FieldType = FieldType(name, fullName, normalizedName, commonType, listIndex)
}
