package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Whether the device vibrates when a scan succeeds.
 */
@Parcelize
data class Vibration(
    var enabled: Boolean = false,
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else false,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("enabled", enabled)
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): Vibration = Vibration(
        enabled = enabled,
    )

    companion object {
        @JvmStatic
        fun default() = Vibration()
    }
}
