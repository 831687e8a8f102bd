package io.gallero.page

import org.json.JSONArray
import org.json.JSONObject

/**
 * The stored state of a document: its id, creation time, pages in order, the size limit for its
 * page images, and the paths of its PDF and TIFF files. It is what a document writes to and reads
 * from its JSON file; the fields are mutable because the document updates them in place before
 * each save.
 */
data class DocumentData(
    var uuid: String,
    var creationTimestamp: Long,
    var pages: List<PageData>,
    var documentImageSizeLimit: Int,
    var pdfURI: String,
    var tiffURI: String,
) {
    /**
     * Reads a document written by [toJson]. A missing pages list gives an empty document.
     */
    constructor(json: JSONObject) : this(
        uuid = json.getString("uuid"),
        creationTimestamp = json.getLong("creationTimestamp"),
        pages = json.optJSONArray("pages")?.let { array ->
            (0 until array.length()).map { PageData(array.getJSONObject(it)) }
        } ?: emptyList(),
        documentImageSizeLimit = json.optInt("documentImageSizeLimit", 0),
        pdfURI = json.optString("pdfURI"),
        tiffURI = json.optString("tiffURI"),
    )

    /**
     * Pages are written in list order, so the order survives a save and load.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("uuid", uuid)
        json.put("creationTimestamp", creationTimestamp)
        json.put("pages", JSONArray(pages.map { it.toJson() }))
        json.put("documentImageSizeLimit", documentImageSizeLimit)
        json.put("pdfURI", pdfURI)
        json.put("tiffURI", tiffURI)
        return json
    }
}
