package io.gallero.sdk.textpattern

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Result of the text pattern scanner on one image.
 */
@Parcelize
data class TextPatternScannerResult(
    /**
     * The text that matched the configured pattern, or all text read when no pattern is set or
     * nothing matched.
     */
    val rawText: String = "",
    /**
     * The words of [rawText] with their boxes.
     */
    val wordBoxes: List<WordBox> = emptyList(),
    /**
     * The characters of [rawText] with their boxes.
     */
    val symbolBoxes: List<SymbolBox> = emptyList(),
    /**
     * Mean recognition confidence of [wordBoxes], 0 to 1.
     */
    val confidence: Double = 0.0,
    /**
     * True when text matching the configured pattern was found.
     */
    val validationSuccessful: Boolean = false
) : Parcelable {

    /**
     * Missing keys fall back to the defaults.
     */
    constructor(source: Map<String, Any?>) : this(
        rawText = if (source.containsKey("rawText")) source["rawText"] as String else "",
        wordBoxes = if (source.containsKey("wordBoxes"))
            (source["wordBoxes"] as List<*>).map { WordBox(it as Map<String, Any?>) } else emptyList(),
        symbolBoxes = if (source.containsKey("symbolBoxes"))
            (source["symbolBoxes"] as List<*>).map { SymbolBox(it as Map<String, Any?>) } else emptyList(),
        confidence = if (source.containsKey("confidence")) (source["confidence"] as Number).toDouble() else 0.0,
        validationSuccessful = if (source.containsKey("validationSuccessful")) source["validationSuccessful"] as Boolean else false
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("rawText", rawText)
        put("wordBoxes", JSONArray().apply { wordBoxes.forEach { put(it.toJson(config)) } })
        put("symbolBoxes", JSONArray().apply { symbolBoxes.forEach { put(it.toJson(config)) } })
        put("confidence", confidence)
        put("validationSuccessful", validationSuccessful)
    }

    fun clone(): TextPatternScannerResult = TextPatternScannerResult(
        rawText,
        wordBoxes.map { it.clone() },
        symbolBoxes.map { it.clone() },
        confidence,
        validationSuccessful
    )
}
