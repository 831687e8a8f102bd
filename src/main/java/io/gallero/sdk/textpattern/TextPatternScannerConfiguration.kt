package io.gallero.sdk.textpattern

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Configuration of the text pattern scanner: the pattern the text in the image must show.
 */
data class TextPatternScannerConfiguration(
    /**
     * Regular expression searched for in each line of text read. Empty accepts any non-empty text.
     *
     * Default: "" (any text)
     */
    var pattern: String = ""
) : Parcelable {

    /**
     * A missing key falls back to the default; a present one must hold a String.
     */
    constructor(source: Map<String, Any?>) : this(
        pattern = if (source.containsKey("pattern")) source["pattern"] as String else ""
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("pattern", pattern)
    }

    fun clone(): TextPatternScannerConfiguration = TextPatternScannerConfiguration(pattern)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pattern)
    }

    companion object {
        @JvmStatic
        fun `default`(): TextPatternScannerConfiguration = TextPatternScannerConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternScannerConfiguration> = object : Parcelable.Creator<TextPatternScannerConfiguration> {
            override fun createFromParcel(parcel: Parcel) = TextPatternScannerConfiguration(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<TextPatternScannerConfiguration>(size)
        }
    }
}
