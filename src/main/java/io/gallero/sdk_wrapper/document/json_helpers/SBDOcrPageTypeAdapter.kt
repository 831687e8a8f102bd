/*
 * Lets Gson read and write an io.gallero.sdk.ocr Page by handing the next JSON object to Page's
 * JSONObject constructor and writing Page.toJson output back as raw JSON.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.ocr.Page
import org.json.JSONObject

class SBDOcrPageTypeAdapter : TypeAdapter<io.gallero.sdk.ocr.Page>() {
    override fun read(reader: JsonReader?): Page? {
        reader?.let {
            // Consuming the null token keeps the reader in step with the surrounding document.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return null
            }

            val json = JSONObject(JsonParser.parseReader(reader).asJsonObject.toString())

            return Page(json)
        }

        return null
    }

    override fun write(writer: JsonWriter?, value: Page?) {
        if (value?.let { writer?.jsonValue(it.toJson().toString()) } == null) {
            writer?.nullValue()
        }
    }
}
