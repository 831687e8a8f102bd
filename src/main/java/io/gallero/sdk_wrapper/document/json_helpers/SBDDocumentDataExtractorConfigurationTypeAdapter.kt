/*
 * Lets Gson read and write a DocumentDataExtractorConfiguration through org.json: read turns the
 * next JSON object into a JSONObject for the configuration's constructor, and write inserts the
 * configuration's own toJson text as a raw value.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import org.json.JSONObject

class SBDDocumentDataExtractorConfigurationTypeAdapter : TypeAdapter<DocumentDataExtractorConfiguration>() {
    override fun read(reader: JsonReader?): DocumentDataExtractorConfiguration? {
        reader?.let {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return null
            }

            // The Gson tree is printed and re-parsed because the constructor takes an org.json
            // object; asJsonObject throws for arrays or primitives.
            val json = JSONObject(JsonParser.parseReader(reader).asJsonObject.toString())

            return DocumentDataExtractorConfiguration(json)
        }

        return null
    }

    override fun write(writer: JsonWriter?, value: DocumentDataExtractorConfiguration?) {
        if (value?.let { writer?.jsonValue(it.toJson().toString()) } == null) {
            writer?.nullValue()
        }
    }

}
