/*
 * Holds two scan timing values in milliseconds, where 0 disables each one. Instances come from the
 * defaults, a map, a JSONObject (turned into a map first) or a Parcel, and go out again as JSON or
 * a Parcel. The parcel read in CREATOR and the write in writeToParcel must keep the same field
 * order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class Timeouts(
        /**
         * The timeout in milliseconds for auto cancelling when no scan result can be detected. (0=Disabled)
        */
        var autoCancelTimeout: Int = 0,
        /**
         * The delay in milliseconds to wait until scanning can start. (0=Disabled)
        */
        var initialScanDelay: Int = 0
) : Parcelable {
    companion object {
        @JvmStatic
        fun `default`(): Timeouts = Timeouts()

        @JvmField
        val CREATOR: Parcelable.Creator<Timeouts> = object : Parcelable.Creator<Timeouts> {
            // Reads the two ints in the order writeToParcel wrote them. Swapping either side would
            // quietly swap the two timeouts.
            override fun createFromParcel(parcel: Parcel): Timeouts = Timeouts(
                    autoCancelTimeout = parcel.readInt(),
                    initialScanDelay = parcel.readInt()
            )
            override fun newArray(size: Int): Array<Timeouts?> = arrayOfNulls<Timeouts?>(size)
        }
    }

    /**
     * A missing key falls back to 0. A present key must hold a Number, or the cast throws, and
     * null counts as a failed cast. toInt truncates, so 1500.9 becomes 1500.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
            autoCancelTimeout = if (source.containsKey("autoCancelTimeout")) (source["autoCancelTimeout"] as Number).toInt() else 0,
            initialScanDelay = if (source.containsKey("initialScanDelay")) (source["initialScanDelay"] as Number).toInt() else 0
    )
    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(autoCancelTimeout)
        dest.writeInt(initialScanDelay)
    }

    /**
     * Writes the same keys the map constructor reads, so toJson followed by Timeouts(json) gives
     * back equal values.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("autoCancelTimeout", autoCancelTimeout)
        json.put("initialScanDelay", initialScanDelay)
        return json
    }
    /**
     * Both fields are Ints, so the copy shares no state with the original.
     */
    fun clone(): Timeouts = Timeouts(
            autoCancelTimeout = autoCancelTimeout,
            initialScanDelay = initialScanDelay
    )
}
