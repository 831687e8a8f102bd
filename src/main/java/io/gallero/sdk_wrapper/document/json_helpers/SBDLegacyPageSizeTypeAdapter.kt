/*
 * Maps the legacy page Size to a {width, height} JSON object and back, writing null for a size
 * whose width and height are both Int.MAX_VALUE.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.persistence.page.legacy.Page
import org.json.JSONObject

class SBDLegacyPageSizeTypeAdapter : TypeAdapter<Page.Size>() {
    override fun read(reader: JsonReader?): Page.Size? {
        var param: Page.Size? = null

        reader?.let {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return null
            }

            val obj = JsonParser.parseReader(reader).asJsonObject
            // Both keys must be present, because a missing key yields a null element and the asInt
            // call then throws.
            param = Page.Size(obj["width"].asInt, obj["height"].asInt)
        }

        return param
    }

    override fun write(writer: JsonWriter?, value: Page.Size?) {
        val str = value?.let {
            // Null is written only when both sides are Int.MAX_VALUE, so Size(1000, Int.MAX_VALUE)
            // still writes {"width":1000,"height":2147483647}.
            if (it.width != Int.MAX_VALUE || it.height != Int.MAX_VALUE) {
                val json = JSONObject()
                json.put("width", it.width)
                json.put("height", it.height)
                json.toString()
            } else {
                null
            }
        }

        if (str?.let { writer?.jsonValue(it) } == null) {
            writer?.nullValue()
        }
    }
}
