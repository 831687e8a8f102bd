package io.gallero.sdk.tiffgeneration

import org.json.JSONObject

/**
 * A custom field written into every page of a generated TIFF, as a TIFF tag.
 *
 * @property tag the TIFF tag number; private tags are 32768 and above.
 * @property name a name for the field; it is not written to the file.
 * @property value the field's value: a String is written as ASCII, a Float or Double as a DOUBLE,
 * any other number as a signed 32-bit integer (SLONG).
 */
data class UserFieldValue(
    val tag: Int,
    val name: String,
    val value: Any
) {

    /**
     * Reads "tag", "name" and "value" from a parsed JSON map; a missing tag or value throws.
     */
    constructor(source: Map<String, Any?>) : this(
        (source["tag"] as Number).toInt(),
        source["name"] as? String ?: "",
        source["value"]!!
    )

    fun toJson(): JSONObject = JSONObject().apply {
        put("tag", tag)
        put("name", name)
        put("value", value)
    }
}
