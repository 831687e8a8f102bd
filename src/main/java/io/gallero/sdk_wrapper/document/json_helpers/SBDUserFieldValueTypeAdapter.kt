/*
 * Converts UserFieldValue objects to and from JSON: read turns the next JSON object into a map and
 * passes it to UserFieldValue's map constructor, while write inserts its toJson text as raw JSON.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.common.toMap
import io.gallero.sdk.tiffgeneration.UserFieldValue
import org.json.JSONObject

class SBDUserFieldValueTypeAdapter : TypeAdapter<UserFieldValue>() {
    override fun read(reader: JsonReader?): UserFieldValue? {
        reader?.let {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return null
            }

            // asJsonObject throws for non-object input, so a user field value must be stored as a
            // JSON object.
            val json = JSONObject(JsonParser.parseReader(reader).asJsonObject.toString())

            return UserFieldValue(json.toMap())
        }

        return null
    }

    override fun write(writer: JsonWriter?, value: UserFieldValue?) {
        if (value?.let { writer?.jsonValue(it.toJson().toString()) } == null) {
            writer?.nullValue()
        }
    }
}
