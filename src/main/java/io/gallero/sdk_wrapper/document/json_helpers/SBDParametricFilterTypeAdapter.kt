/*
 * Converts ParametricFilter to and from JSON: read flattens the next JSON object into a map with
 * the toMap extension and builds the filter from it, and write inserts the filter's toJson text
 * unchanged.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.common.toMap
import io.gallero.sdk.imageprocessing.ParametricFilter
import org.json.JSONObject

class SBDParametricFilterTypeAdapter : TypeAdapter<ParametricFilter>() {

    override fun read(reader: JsonReader?): ParametricFilter? {
        reader?.let {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return null
            }

            val json = JSONObject(JsonParser.parseReader(reader).asJsonObject.toString())

            return ParametricFilter(json.toMap())
        }

        return null
    }

    override fun write(writer: JsonWriter?, value: ParametricFilter?) {
        // A null value falls through to nullValue, and so does a null writer, in which case that
        // call does nothing either.
        if (value?.let { writer?.jsonValue(it.toJson().toString()) } == null) {
            writer?.nullValue()
        }
    }

}
