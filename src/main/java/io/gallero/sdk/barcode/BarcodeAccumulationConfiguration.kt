package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class BarcodeAccumulationConfiguration(

    /**
     * The time in ms for how long barcodes needs to appear.
     */
    var accumulationTime: Int = 500,

    /**
     * When this option is `true` barcodes
     * without matching including barcodes preset
     * in previous frames (that are persisted in
     * time configured by [accumulationTime]) would
     * be removed from result.
     *
     * When this option is `false` all
     * scanned barcodes of the result would be returned.
     */
    var removeUnconnectedResults: Boolean = true,

    /**
     * Selected algorithm method
     */
    var method: BarcodeAccumulationMethod = BarcodeAccumulationMethod.INTERPOLATE_BY_CAMERA

) : Parcelable {

    /**
     * Each missing key falls back to the same default as the primary constructor. A key that is
     * present but null or of the wrong type throws instead of defaulting.
     */
    constructor(source: Map<String, Any?>) : this(
        accumulationTime = if (source.containsKey("accumulationTime")) (source["accumulationTime"] as Number).toInt() else 500,
        removeUnconnectedResults = if (source.containsKey("removeUnconnectedResults")) source["removeUnconnectedResults"] as Boolean else true,
        method = if (source.containsKey("method")) BarcodeAccumulationMethod.fromJson(source["method"] as String) else BarcodeAccumulationMethod.INTERPOLATE_BY_CAMERA
    )

    constructor(json: JSONObject) : this(json.toMap())

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeAccumulationConfiguration> = object : Parcelable.Creator<BarcodeAccumulationConfiguration> {

            // Reads fields in exactly the order writeToParcel writes them: time, flag as an int,
            // method name. Changing one side without the other misreads the parcel.
            override fun createFromParcel(parcel: Parcel): BarcodeAccumulationConfiguration {
                return BarcodeAccumulationConfiguration(
                    accumulationTime = parcel.readInt(),
                    removeUnconnectedResults = parcel.readInt() != 0,
                    method = BarcodeAccumulationMethod.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<BarcodeAccumulationConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun default() = BarcodeAccumulationConfiguration()
    }

    fun clone() = copy()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(accumulationTime)
        // Booleans travel as 1/0; createFromParcel treats any non-zero value as true.
        dest.writeInt(if (removeUnconnectedResults) 1 else 0)
        dest.writeString(method.name)
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("accumulationTime", accumulationTime)
            put("removeUnconnectedResults", removeUnconnectedResults)
            put("method", method.toJson())
        }
    }
}
