package io.gallero.sdk_wrapper.extensions

import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import org.json.JSONObject

/**
 * Decodes a call's JSON into the argument class [cls] with the wrapper's [SBWrapper.gson], whose
 * adapters know the SDK types. Keys are the class's property names; missing keys keep the
 * constructor defaults. Malformed input becomes [SBWrapperError.DecodingError].
 */
fun <T> JSONObject.deserialize(cls: Class<T>): T {
    return try {
        SBWrapper.gson.fromJson(toString(), cls)
    } catch (e: JsonParseException) {
        throw SBWrapperError.DecodingError("${cls.simpleName}. ${e.message}")
    }
}

/**
 * Encodes [obj] with this Gson into the JSONObject a delegate resolves with.
 */
fun Gson.toJSONObject(obj: Any): JSONObject = JSONObject(toJson(obj))

/**
 * The string under [key], or [defaultValue] when the key is absent or JSON null.
 */
fun JSONObject.getStringOrDefault(key: String, defaultValue: String? = null): String? =
    if (has(key) && !isNull(key)) getString(key) else defaultValue
