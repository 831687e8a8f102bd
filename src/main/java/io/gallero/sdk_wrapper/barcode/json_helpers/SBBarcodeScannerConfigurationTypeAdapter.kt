package io.gallero.sdk_wrapper.barcode.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import org.json.JSONObject

/**
 * Bridges Gson and the SDK's org.json serialization of [BarcodeScannerConfiguration], whose format
 * configurations are told apart by their "_type"; the value is carried as a JSON object both ways.
 */
class SBBarcodeScannerConfigurationTypeAdapter : TypeAdapter<BarcodeScannerConfiguration>() {
    override fun read(reader: JsonReader?): BarcodeScannerConfiguration? {
        reader?.let {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return null
            }
            val json = JSONObject(JsonParser.parseReader(reader).asJsonObject.toString())
            return BarcodeScannerConfiguration(json)
        }
        return null
    }

    override fun write(writer: JsonWriter?, value: BarcodeScannerConfiguration?) {
        // jsonValue returns the writer, so null here means the value or the writer was null.
        if (value?.let { writer?.jsonValue(it.toJson().toString()) } == null) {
            writer?.nullValue()
        }
    }
}
