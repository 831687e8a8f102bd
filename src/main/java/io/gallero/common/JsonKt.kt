/*
 * Converts org.json arrays and objects into plain Kotlin lists and maps, however deeply they are
 * nested. The two functions call each other, so a nested array or object becomes a List or Map at
 * every level.
 */
package io.gallero.common

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Helper function to convert [JSONArray] to [List].
 */
@Throws(JSONException::class)
fun JSONArray.toList(): List<Any> {
    val list = mutableListOf<Any>()
    for (i in 0 until this.length()) {
        var value = get(i)
        if (value is JSONArray) {
            value = value.toList()
        } else if (value is JSONObject) {
            value = value.toMap()
        }
        list.add(value)
    }
    return list
}

/**
 * Helper function to convert [JSONObject] to [Map].
 */
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    // The result is built with mutableMapOf, which keeps insertion order, so entries follow the
    // order the JSONObject's key iterator gives.
    val keys = keys()

    while (keys.hasNext()) {
        val key = keys.next()

        // Values that are neither arrays nor objects are stored unchanged, including
        // JSONObject.NULL, so the map can hold that sentinel instead of Kotlin null.
        var value = get(key)
        if (value is JSONArray) {
            value = value.toList()
        } else if (value is JSONObject) {
            value = value.toMap()
        }
        map[key] = value
    }
    return map
}
