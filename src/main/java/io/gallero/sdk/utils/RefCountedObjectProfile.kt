/*
 * Holds an identifier, a creation timestamp and two reference counts as an immutable parcelable
 * value, and converts it to and from JSON using the same four keys in both directions.
 */
package io.gallero.sdk.utils

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class RefCountedObjectProfile (
    val uniqueId: String,
    val timestampCreated: Long,
    val strongReferences: Int = 0,
    val serializedReferences: Int = 0
): Parcelable {

    /**
     * The keys uniqueId and timestampCreated are required, and getValue throws
     * NoSuchElementException if either is absent. A count defaults to 0 only when its key is
     * missing; a key that is present but mapped to null fails the Number cast. Numbers are
     * narrowed, so a Double 3.7 becomes 3.
     */
    constructor(source: Map<String, Any?>) : this (
        uniqueId = source.getValue("uniqueId") as String,
        timestampCreated = (source.getValue("timestampCreated") as Number).toLong(),
        strongReferences = if (source.containsKey("strongReferences")) (source["strongReferences"] as Number).toInt() else 0,
        serializedReferences = if (source.containsKey("serializedReferences")) (source["serializedReferences"] as Number).toInt() else 0
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // We are ignoring the configuration here.
        return JSONObject().apply {
            put("uniqueId", uniqueId)
            put("timestampCreated", timestampCreated)
            put("strongReferences", strongReferences)
            put("serializedReferences", serializedReferences)
        }
    }

    /**
     * Every property is an immutable val, so this yields the same result as the generated copy().
     */
    fun clone() = RefCountedObjectProfile(
        uniqueId, timestampCreated, strongReferences, serializedReferences
    )
}
