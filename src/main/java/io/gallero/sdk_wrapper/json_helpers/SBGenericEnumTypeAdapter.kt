/*
 * A Gson TypeAdapter base class that maps enums to and from JSON strings. read turns a null token
 * or a blank string into null and resolves any other string through the class's static valueOf.
 * write leaves the string form to subclasses via modifyEnumValueToWrite and emits JSON null when
 * that returns null.
 */
package io.gallero.sdk_wrapper.json_helpers

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk_wrapper.exceptions.SBWrapperError

abstract class SBGenericEnumTypeAdapter<T>(
    private val enumClass: Class<in T>
) : TypeAdapter<T>() {

    override fun read(reader: JsonReader?): T? {
        if (reader == null) return null
        // A NULL token is consumed with skipValue so the reader moves past it instead of stalling.
        val stringValue: String? = if (reader.peek() != JsonToken.NULL) {
            reader.nextString()
        } else {
            reader.skipValue()
            null
        }
        return stringValue?.let {
            if (it.isBlank()) {
                null
            } else {
                readNonEmptyEnumValue(it)
            }
        }
    }

    open fun readNonEmptyEnumValue(enumValue: String): T {
        return try {
            // For a Java enum, valueOf needs an exact name match: "RED" resolves but "red" throws.
            // Any failure is rethrown as DecodingError naming the class.
            val methodValueOf = enumClass.getMethod("valueOf", String::class.java)
            methodValueOf.invoke(null, enumValue) as T
        } catch (e: Throwable) {
            throw SBWrapperError.DecodingError("${enumClass.simpleName}. ${e.message}")
        }
    }

    override fun write(out: JsonWriter?, value: T) {
        if (out != null) {
            val stringEnumValue = modifyEnumValueToWrite(value)
            if (stringEnumValue != null) {
                out.value(stringEnumValue)
            } else {
                out.nullValue()
            }
        }
    }

    abstract fun modifyEnumValueToWrite(value: T): String?
}
