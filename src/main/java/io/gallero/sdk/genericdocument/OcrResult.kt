/*
 * Holds recognized text with a confidence score, and converts it to and from a map, a JSONObject
 * and an Android Parcel. The JSON and parcel paths each use their own fixed field order or key
 * names.
 */
package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class OcrResult(val text: String, val confidence: Double) : Parcelable {
    /**
     * Both keys are required, and getValue throws if either is missing. Confidence accepts any
     * Number, so an integer 1 from JSON becomes 1.0.
     */
    constructor(source: Map<String, *>) : this(
        source.getValue("text") as String,
        (source.getValue("confidence") as Number).toDouble()
    )
    
    constructor(json: JSONObject) : this(json.toMap())
    
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("text", text)
        put("confidence", confidence)
    }
    
    fun clone(): OcrResult = copy()
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeDouble(confidence)
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OcrResult> = object : Parcelable.Creator<OcrResult> {
            // Text is read before confidence, which is the order writeToParcel uses.
            override fun createFromParcel(parcel: Parcel) = OcrResult(parcel.readString()!!, parcel.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<OcrResult>(size)
        }
    }
}
