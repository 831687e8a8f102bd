package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Turns the image into shades of grey: each pixel becomes its luminance, so brightness stays
 * and colour goes.
 */
@Parcelize
class GrayscaleFilter() : ParametricFilter() {

    /** The map only carries "_type"; there is nothing else to read. */
    constructor(source: Map<String, Any?>) : this()

    override val _type: String
        get() = "GrayscaleFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone_2(): ParametricFilter = GrayscaleFilter()
}
