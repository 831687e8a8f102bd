package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.gallero.sdk_wrapper.json_helpers.SBGenericEnumTypeAdapter

/**
 * Gives every enum the wrapper's enum adapter: constants are read and written by their exact
 * name, blank or null values read as null, and an unknown name fails with a DecodingError that
 * names the enum (Gson's own adapter would silently give null).
 */
class SBDGenericEnumTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        var rawType: Class<in T> = type.rawType
        if (!Enum::class.java.isAssignableFrom(rawType) || rawType == Enum::class.java) return null
        // A constant with a body is an anonymous subclass; valueOf lives on its enum class.
        if (!rawType.isEnum) rawType = rawType.superclass as Class<in T>
        return object : SBGenericEnumTypeAdapter<T>(rawType) {
            override fun modifyEnumValueToWrite(value: T): String? = (value as Enum<*>?)?.name
        }
    }
}
