package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Makes the image lighter or darker.
 *
 * @property brightness from -1 (all black) through 0 (unchanged) to 1 (all white); the share of
 * the full range added to every channel.
 */
@Parcelize
data class BrightnessFilter(
    var brightness: Double = 0.0,
) : ParametricFilter() {

    /** A missing key falls back to the primary constructor's default. */
    constructor(source: Map<String, Any?>) : this(
        brightness = if (source.containsKey("brightness")) (source["brightness"] as Number).toDouble() else 0.0,
    )

    override val _type: String
        get() = "BrightnessFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("brightness", brightness)
    }

    override fun clone_2(): ParametricFilter = copy()
}
