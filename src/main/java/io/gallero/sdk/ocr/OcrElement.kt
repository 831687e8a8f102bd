package io.gallero.sdk.ocr

import android.graphics.PointF
import org.json.JSONArray
import org.json.JSONObject

/**
 * One recognized text element of an OCR [Page]: a block, a line or a word.
 *
 * Elements form a tree: a [Block] holds its [Line]s, a line holds its [Word]s, and a word holds
 * nothing. The polygon is normalized to the image (0..1 on both axes), listed clockwise from the
 * top-left corner, and empty when the engine gave no position.
 *
 * @property text the recognized text of the element.
 * @property confidence the engine's confidence for the element, from 0 to 100.
 * @property polygon the element's outline in normalized image coordinates.
 * @property children the elements one level down.
 */
abstract class OcrElement(
    val text: String,
    val confidence: Float,
    val polygon: List<PointF>,
    val children: List<OcrElement>
) {

    /**
     * Writes text, confidence, polygon ({x, y} points) and the children, recursively.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("text", text)
        put("confidence", confidence.toDouble())
        put("polygon", polygonToJson(polygon))
        put("children", JSONArray().apply { children.forEach { put(it.toJson()) } })
    }

    internal companion object {
        fun polygonToJson(polygon: List<PointF>): JSONArray = JSONArray().apply {
            polygon.forEach { put(JSONObject().put("x", it.x.toDouble()).put("y", it.y.toDouble())) }
        }

        fun polygonFromJson(json: JSONObject): List<PointF> {
            val array = json.optJSONArray("polygon") ?: return emptyList()
            return (0 until array.length()).map {
                val point = array.getJSONObject(it)
                PointF(point.getDouble("x").toFloat(), point.getDouble("y").toFloat())
            }
        }

        /** Reads the "children" array of [json], building each child with [create]. */
        fun <T> childrenFromJson(json: JSONObject, create: (JSONObject) -> T): List<T> {
            val array = json.optJSONArray("children") ?: return emptyList()
            return (0 until array.length()).map { create(array.getJSONObject(it)) }
        }
    }
}

/** A block of text (a paragraph); its children are [Line]s. */
class Block(text: String, confidence: Float, polygon: List<PointF>, children: List<OcrElement>) :
    OcrElement(text, confidence, polygon, children) {

    constructor(json: JSONObject) : this(
        json.optString("text"),
        json.optDouble("confidence", 0.0).toFloat(),
        polygonFromJson(json),
        childrenFromJson(json) { Line(it) }
    )
}

/** A line of text; its children are [Word]s. */
class Line(text: String, confidence: Float, polygon: List<PointF>, children: List<OcrElement>) :
    OcrElement(text, confidence, polygon, children) {

    constructor(json: JSONObject) : this(
        json.optString("text"),
        json.optDouble("confidence", 0.0).toFloat(),
        polygonFromJson(json),
        childrenFromJson(json) { Word(it) }
    )
}

/** A single word; the leaf of the tree. */
class Word(text: String, confidence: Float, polygon: List<PointF>, children: List<OcrElement>) :
    OcrElement(text, confidence, polygon, children) {

    constructor(json: JSONObject) : this(
        json.optString("text"),
        json.optDouble("confidence", 0.0).toFloat(),
        polygonFromJson(json),
        emptyList()
    )
}
