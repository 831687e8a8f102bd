package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.textpattern.SymbolBox
import io.gallero.sdk.textpattern.WordBox
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the text pattern scanner screen returns: the text read, its words and characters with
 * their boxes, and the recognizer's confidence.
 */
@Parcelize
data class TextPatternScannerUiResult(
    val rawText: String,
    val wordBoxes: List<WordBox>,
    val symbolBoxes: List<SymbolBox>,
    val confidence: Double,
) : Parcelable {

    /** The JSON the host receives, keyed by the field names. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("rawText", rawText)
        put("wordBoxes", JSONArray(wordBoxes.map { it.toJson(config) }))
        put("symbolBoxes", JSONArray(symbolBoxes.map { it.toJson(config) }))
        put("confidence", confidence)
    }
}
