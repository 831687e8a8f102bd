package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.parcelableCreator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents the result of the barcode scanner UI.
 *
 * This object contains information about the selected zoom factor and a list of detection result items.
 */
data class BarcodeScannerUiResult(
    /** The selected zoom factor during scanning. */
    val selectedZoomFactor: Double = 1.0,
    /** The array of detection result items found during the scanning process.*/
    val items: List<BarcodeScannerUiItem> = emptyList(),
) : AutoCloseable, Parcelable {

    /**
     * Missing keys fall back to the defaults (1.0, empty list). A key that is present with a null
     * value fails the cast and throws instead.
     */
    constructor(source: Map<String, Any?>) : this(
        selectedZoomFactor = if (source.containsKey("selectedZoomFactor")) (source["selectedZoomFactor"] as Number).toDouble() else 1.0,
        items = if (source.containsKey("items")) (source["items"] as List<Any?>).map {
            BarcodeScannerUiItem(it as Map<String, Any?>)
        }.toList() else emptyList()
    )

    constructor(json: JSONObject) : this(
        json.toMap()
    )

    /**
     * Closes all contained items. Subsequent calls have no effect.
     */
    override fun close() {
        // Repeated calls return here, so each item's close() runs at most once per instance.
        if (_closed) return
        items.forEach { it.close() }
        _closed = true
    }

    /**
     * Converts a [BarcodeScannerUiResult] object into a JSONObject representation.
     *
     * This function transforms the Kotlin object into a JSONObject for easier serialization or transmission.
     *
     * @return A JSONObject containing the data from the original [BarcodeScannerUiResult] object.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json: JSONObject = JSONObject()
        json.put("selectedZoomFactor", selectedZoomFactor)
        json.put("items", JSONArray().also { for (item in items) it.put(item.toJson(config)) })
        return json
    }

    /**
     * Clones a [BarcodeScannerUiResult] object.
     *
     * This method creates a new instance of the [BarcodeScannerUiResult] class
     * with cloned items.
     */
    fun clone() : BarcodeScannerUiResult {
        // Each item is cloned through its own clone() instead of reusing the same list, so closing
        // the clone does not close this instance's items.
        return BarcodeScannerUiResult(
            selectedZoomFactor,
            items.map { it.clone() }
        )
    }


    /**
     * Provides a default empty [BarcodeScannerUiResult] object.
     *
     * @return A default empty [BarcodeScannerUiResult].
     */
    companion object {
        @JvmStatic
        fun default() : BarcodeScannerUiResult {
            return BarcodeScannerUiResult()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeScannerUiResult> {
            override fun createFromParcel(parcel: Parcel): BarcodeScannerUiResult {
                // Reads must follow the order in writeToParcel: zoom factor, item count, then each
                // item.
                val selectedZoomFactor = parcel.readDouble()
                val size = parcel.readInt()
                // The stored count sizes the list up front; zero items gives an empty list.
                val items = ArrayList<BarcodeScannerUiItem>(size)
                repeat(size) {
                    items.add(
                        parcelableCreator<BarcodeScannerUiItem>().createFromParcel(parcel)
                    )
                }
                return BarcodeScannerUiResult(
                    selectedZoomFactor = selectedZoomFactor,
                    items = items,
                )
            }

            override fun newArray(size: Int): Array<BarcodeScannerUiResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count is written before the items so createFromParcel knows how many to read. Keep
        // this order in step with the reader.
        dest.writeDouble(selectedZoomFactor)
        val size = items.size
        dest.writeInt(size)
        items.forEach { it.writeToParcel(dest, flags) }
    }

    /**
     * This flag is outside the constructor, so copy() and clone() start unclosed, and
     * equals/hashCode ignore it.
     */
    private var _closed = false
}
