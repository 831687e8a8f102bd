package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Black-and-white with settings chosen by the caller: each pixel is compared with the mean
 * brightness of the square around it, so shadows and uneven light do not swallow the text.
 *
 * @property radius half the side of that square, in pixels.
 * @property sensitivity how much darker than its surroundings (as a fraction of their mean,
 * 0..1) a pixel must be to turn black; higher values keep fewer, darker strokes.
 */
@Parcelize
data class CustomBinarizationFilter(
    var radius: Int = 15,
    var sensitivity: Double = 0.1,
) : ParametricFilter() {

    /** A missing key falls back to the primary constructor's default. */
    constructor(source: Map<String, Any?>) : this(
        radius = if (source.containsKey("radius")) (source["radius"] as Number).toInt() else 15,
        sensitivity = if (source.containsKey("sensitivity")) (source["sensitivity"] as Number).toDouble() else 0.1,
    )

    override val _type: String
        get() = "CustomBinarizationFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("radius", radius)
        put("sensitivity", sensitivity)
    }

    override fun clone_2(): ParametricFilter = copy()
}
