/*
 * Holds an MRZ scan outcome as a success flag, the raw MRZ text and an optional GenericDocument.
 * It can be built from a JSONObject or a map and written back with toJson. It travels through an
 * Android Parcel in the order int, string, parcelable. close releases the document once.
 */
package io.gallero.sdk.mrz

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import org.json.JSONObject

data class MrzScannerResult(val success: Boolean = false, val rawMRZ: String, val document: GenericDocument?) :
    AutoCloseable,
    Parcelable {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    private var _closed: Boolean = false

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * A missing "success" key gives false, "rawMRZ" and "document" must exist, and a "document"
     * equal to JSONObject.NULL becomes null.
     */
    constructor(source: Map<String, Any?>) : this(
        success = if (source.containsKey("success")) source["success"] as Boolean else false,
        rawMRZ = source.getValue("rawMRZ") as String,
        document = if (source.getValue("document") != JSONObject.NULL) GenericDocument(source.getValue("document") as Map<String, Any?>)
        else null
    )

    fun clone(): MrzScannerResult {
        return MrzScannerResult(
            success = this.success,
            rawMRZ = this.rawMRZ,
            document = this.document?.clone()
        )
    }

    override fun close() {
        if (_closed) return
        document?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().also {
            it.put("success", success)
            it.put("rawMRZ", rawMRZ)
            it.put("document", document?.toJson(config) ?: JSONObject.NULL)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (success) 1 else 0)
        dest.writeString(rawMRZ)
        dest.writeParcelable(document, flags)
    }

    class Creator : Parcelable.Creator<MrzScannerResult> {
        /**
         * Reads in writeToParcel's order: a nonzero int means true, then the MRZ string, then the
         * document.
         */
        override fun createFromParcel(parcel: Parcel): MrzScannerResult {
            return MrzScannerResult(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readParcelable<GenericDocument>(MrzScannerResult::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<MrzScannerResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzScannerResult> = Creator()
    }
}
