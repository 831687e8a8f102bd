package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Turns the image into pure black and white with a threshold the engine picks from the image's
 * own brightness histogram, so ink becomes black and paper white without any setting.
 */
@Parcelize
class GalleroBinarizationFilter() : ParametricFilter() {

    /** The map only carries "_type"; there is nothing else to read. */
    constructor(source: Map<String, Any?>) : this()

    override val _type: String
        get() = "GalleroBinarizationFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone_2(): ParametricFilter = GalleroBinarizationFilter()
}
