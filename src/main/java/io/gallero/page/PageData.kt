package io.gallero.page

import android.graphics.PointF
import io.gallero.common.toMap
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.imageprocessing.ParametricFilter
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stored state of one document page: its id, the filters and crop polygon applied to it, the
 * detection and quality verdicts, where its image came from, and the locations of its image
 * files. A document keeps a list of these in its JSON file and rebuilds its pages from them.
 */
data class PageData(
    val uuid: String,
    val filters: List<ParametricFilter>?,
    val polygon: List<PointF>,
    val documentDetectionStatus: DocumentDetectionStatus?,
    val documentQuality: DocumentQuality?,
    val source: PageImageSource?,
    val originalFileUri: String,
    val documentFileUri: String,
    val unfilteredDocumentFileUri: String,
    val documentPreviewFileUri: String,
) {
    /**
     * Reads a page written by [toJson]. Missing optional keys give null; a missing polygon gives
     * an empty one.
     */
    constructor(json: JSONObject) : this(
        uuid = json.getString("uuid"),
        filters = json.optJSONArray("filters")?.let { array ->
            (0 until array.length()).map { ParametricFilter(array.getJSONObject(it).toMap()) }
        },
        polygon = json.optJSONArray("polygon")?.let { array ->
            (0 until array.length()).map {
                val point = array.getJSONObject(it)
                PointF(point.getDouble("x").toFloat(), point.getDouble("y").toFloat())
            }
        } ?: emptyList(),
        documentDetectionStatus = json.optStringOrNull("documentDetectionStatus")
            ?.let { DocumentDetectionStatus.valueOf(it) },
        documentQuality = json.optStringOrNull("documentQuality")?.let { DocumentQuality.valueOf(it) },
        source = json.optStringOrNull("source")?.let { PageImageSource.valueOf(it) },
        originalFileUri = json.optString("originalFileUri"),
        documentFileUri = json.optString("documentFileUri"),
        unfilteredDocumentFileUri = json.optString("unfilteredDocumentFileUri"),
        documentPreviewFileUri = json.optString("documentPreviewFileUri"),
    )

    /**
     * Null fields are left out, so reading the JSON back gives null for them again. The polygon is
     * written as a list of {x, y} points.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("uuid", uuid)
        filters?.let { list -> json.put("filters", JSONArray(list.map { it.toJson() })) }
        json.put(
            "polygon",
            JSONArray(polygon.map { JSONObject().put("x", it.x.toDouble()).put("y", it.y.toDouble()) }),
        )
        documentDetectionStatus?.let { json.put("documentDetectionStatus", it.name) }
        documentQuality?.let { json.put("documentQuality", it.name) }
        source?.let { json.put("source", it.name) }
        json.put("originalFileUri", originalFileUri)
        json.put("documentFileUri", documentFileUri)
        json.put("unfilteredDocumentFileUri", unfilteredDocumentFileUri)
        json.put("documentPreviewFileUri", documentPreviewFileUri)
        return json
    }
}

/**
 * The string under [key], or null when the key is missing or holds JSON null.
 */
internal fun JSONObject.optStringOrNull(key: String): String? =
    if (isNull(key)) null else getString(key)
