package io.gallero.sdk.textpattern

import android.graphics.Rect
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * One word read by the text pattern scanner, with its box in the scanned image's pixels.
 */
@Parcelize
data class WordBox(
    /**
     * The word's text.
     */
    val text: String,
    /**
     * The word's bounding box in image pixels.
     */
    val boundingRect: Rect,
    /**
     * Recognition confidence, 0 to 1.
     */
    val recognitionConfidence: Double
) : Parcelable {

    /**
     * All keys are required; getValue throws on a missing one.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("text") as String,
        rectFromJson(source.getValue("boundingRect") as Map<String, Any?>),
        (source.getValue("recognitionConfidence") as Number).toDouble()
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("text", text)
        put("boundingRect", rectToJson(boundingRect))
        put("recognitionConfidence", recognitionConfidence)
    }

    /**
     * The rect is copied, because Rect is mutable.
     */
    fun clone(): WordBox = WordBox(text, Rect(boundingRect), recognitionConfidence)
}

/**
 * One character read by the text pattern scanner, with its box in the scanned image's pixels.
 */
@Parcelize
data class SymbolBox(
    /**
     * The character.
     */
    val symbol: Char,
    /**
     * The character's bounding box in image pixels.
     */
    val boundingRect: Rect,
    /**
     * Recognition confidence, 0 to 1.
     */
    val recognitionConfidence: Double
) : Parcelable {

    /**
     * All keys are required; "symbol" is a one-character string.
     */
    constructor(source: Map<String, Any?>) : this(
        (source.getValue("symbol") as String).single(),
        rectFromJson(source.getValue("boundingRect") as Map<String, Any?>),
        (source.getValue("recognitionConfidence") as Number).toDouble()
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("symbol", symbol.toString())
        put("boundingRect", rectToJson(boundingRect))
        put("recognitionConfidence", recognitionConfidence)
    }

    fun clone(): SymbolBox = SymbolBox(symbol, Rect(boundingRect), recognitionConfidence)
}

/**
 * A box is written as {left, top, right, bottom} in pixels.
 */
internal fun rectToJson(rect: Rect): JSONObject = JSONObject().apply {
    put("left", rect.left)
    put("top", rect.top)
    put("right", rect.right)
    put("bottom", rect.bottom)
}

internal fun rectFromJson(source: Map<String, Any?>): Rect = Rect(
    (source.getValue("left") as Number).toInt(),
    (source.getValue("top") as Number).toInt(),
    (source.getValue("right") as Number).toInt(),
    (source.getValue("bottom") as Number).toInt()
)
