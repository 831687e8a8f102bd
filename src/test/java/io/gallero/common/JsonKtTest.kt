/*
 * Checks that toMap and toList turn nested org.json arrays and objects into Kotlin lists and maps
 * at every depth.
 */
package io.gallero.common

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class JsonKtTest {
    @Test
    fun nestedContainersBecomeListsAndMapsAndNullStaysJsonNull() {
        val json = JSONObject("""{"a":[1,{"b":[true,"x"]}],"c":{"d":null}}""")
        val map = json.toMap()
        assertEquals(listOf(1, mapOf("b" to listOf(true, "x"))), map["a"])
        // assertSame: a JSON null stays the JSONObject.NULL sentinel, not Kotlin null.
        assertSame(JSONObject.NULL, (map["c"] as Map<*, *>)["d"])
        assertEquals(listOf(listOf(1, 2), emptyMap<String, Any?>()), JSONArray("[[1,2],{}]").toList())
    }
}
