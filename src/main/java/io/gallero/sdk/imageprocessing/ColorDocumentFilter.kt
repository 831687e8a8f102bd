package io.gallero.sdk.imageprocessing

import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Cleans up a colour document: the paper's tone is stretched to white and the ink's to black,
 * while colours (stamps, highlights, photos) are kept.
 */
@Parcelize
class ColorDocumentFilter() : ParametricFilter() {

    /** The map only carries "_type"; there is nothing else to read. */
    constructor(source: Map<String, Any?>) : this()

    override val _type: String
        get() = "ColorDocumentFilter"

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().put("_type", _type)

    override fun clone_2(): ParametricFilter = ColorDocumentFilter()
}
