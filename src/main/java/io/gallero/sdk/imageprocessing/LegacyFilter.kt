package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.process.ImageFilterType
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * One of the fixed filters of the legacy page API ([ImageFilterType]) in the form of a
 * [ParametricFilter], so legacy pages and new documents run through the same filter engine.
 *
 * @property filterType the [ImageFilterType.code] of the filter.
 */
@Parcelize
data class LegacyFilter(
    var filterType: Int = ImageFilterType.NONE.code,
) : ParametricFilter() {

    /** A missing key falls back to the primary constructor's default. */
    constructor(source: Map<String, Any?>) : this(
        filterType = if (source.containsKey("filterType")) (source["filterType"] as Number).toInt() else ImageFilterType.NONE.code,
    )

    override val _type: String
        get() = "LegacyFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("filterType", filterType)
    }

    override fun clone_2(): ParametricFilter = copy()
}
