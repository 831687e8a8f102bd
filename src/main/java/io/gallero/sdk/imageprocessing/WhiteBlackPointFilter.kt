package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Stretches the channel range [blackPoint, whitePoint] to the full range: values at or below the
 * black point become black, values at or above the white point become white.
 *
 * @property blackPoint share of the full range (0..1) that becomes black.
 * @property whitePoint share of the full range (0..1) that becomes white.
 */
@Parcelize
data class WhiteBlackPointFilter(
    var blackPoint: Double = 0.0,
    var whitePoint: Double = 1.0,
) : ParametricFilter() {

    /** A missing key falls back to the primary constructor's default. */
    constructor(source: Map<String, Any?>) : this(
        blackPoint = if (source.containsKey("blackPoint")) (source["blackPoint"] as Number).toDouble() else 0.0,
        whitePoint = if (source.containsKey("whitePoint")) (source["whitePoint"] as Number).toDouble() else 1.0,
    )

    override val _type: String
        get() = "WhiteBlackPointFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("blackPoint", blackPoint)
        put("whitePoint", whitePoint)
    }

    override fun clone_2(): ParametricFilter = copy()
}
