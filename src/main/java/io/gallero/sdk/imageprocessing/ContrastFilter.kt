package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Spreads the channel values away from mid-grey, or pulls them towards it.
 *
 * @property contrast from -1 (flat mid-grey) through 0 (unchanged) upwards; each channel's
 * distance from mid-grey is multiplied by 1 + contrast.
 */
@Parcelize
data class ContrastFilter(
    var contrast: Double = 0.0,
) : ParametricFilter() {

    /** A missing key falls back to the primary constructor's default. */
    constructor(source: Map<String, Any?>) : this(
        contrast = if (source.containsKey("contrast")) (source["contrast"] as Number).toDouble() else 0.0,
    )

    override val _type: String
        get() = "ContrastFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("contrast", contrast)
    }

    override fun clone_2(): ParametricFilter = copy()
}
