/*
 * Holds the success-beep settings as a parcelable value: whether a beep plays and which sound
 * type. Instances come from defaults, a key-value map or a JSON object read through that map, and
 * toJson writes the same two keys the map constructor reads.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class Sound(
    /**
     * Whether a beep is played on success.
     * Default is `true`.
     */
    var successBeepEnabled: Boolean = true,

    /**
     * Type of the success sound.
     */
    var soundType: SoundType = SoundType.MODERN_BEEP
) : Parcelable {

    companion object {
        @JvmStatic
        fun default(): Sound {
            return Sound()
        }
    }

    /**
     * An absent key takes the same default as the primary constructor; a present key is cast
     * directly, so a value of the wrong type throws.
     */
    constructor(source: Map<String, Any?>) : this(
        successBeepEnabled = if (source.containsKey("successBeepEnabled")) source["successBeepEnabled"] as Boolean else true,
        soundType = if (source.containsKey("soundType")) SoundType.fromJson(source["soundType"] as String) else SoundType.MODERN_BEEP
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject()
            .put("successBeepEnabled", successBeepEnabled)
            .put("soundType", soundType.toJson())

    /**
     * Builds a new Sound with the same two field values.
     */
    fun clone(): Sound {
        return Sound(
            successBeepEnabled = successBeepEnabled,
            soundType = soundType
        )
    }
}
