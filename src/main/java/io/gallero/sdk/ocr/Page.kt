package io.gallero.sdk.ocr

import android.graphics.PointF
import org.json.JSONArray
import org.json.JSONObject

/**
 * The OCR result for one image: its whole text and the tree of recognized [Block]s, [Line]s and
 * [Word]s with their positions.
 *
 * @property text the recognized text of the page, lines separated by line breaks.
 * @property confidence the engine's mean confidence for the page, from 0 to 100.
 * @property polygon the page outline in normalized image coordinates (usually the full image).
 * @property blocks the recognized blocks, each holding its lines and words.
 */
class Page(
    val text: String,
    val confidence: Double,
    val polygon: List<PointF>,
    val blocks: List<Block>
) {

    /**
     * Reads the form written by [toJson], so a page survives a round trip through JSON (the
     * wrapper's Gson adapter goes this way).
     */
    constructor(json: JSONObject) : this(
        json.optString("text"),
        json.optDouble("confidence", 0.0),
        OcrElement.polygonFromJson(json),
        OcrElement.childrenFromJson(json) { Block(it) }
    )

    /**
     * Writes text, confidence, polygon ({x, y} points) and the blocks under "children", each
     * block with its lines and each line with its words.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("text", text)
        put("confidence", confidence)
        put("polygon", OcrElement.polygonToJson(polygon))
        put("children", JSONArray().apply { blocks.forEach { put(it.toJson()) } })
    }
}
