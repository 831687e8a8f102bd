/*
 * A PreviewButton variant holding a single visibility flag. The flag is read from a map or JSON,
 * written by toJson next to the _type tag, and copied by clone.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class NoButtonMode(
    val visible: Boolean = false
) : PreviewButton(), Parcelable {
    override val _type: String = "NoButtonMode"

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())
    /**
     * A missing "visible" key falls back to false, but a key that is present and holds null or a
     * non-Boolean makes the cast throw.
     */
    constructor(source: Map<String, Any?>): this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else false
    )

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().also { map ->
        map.put("_type",_type)
        map.put("visible",visible)
    }

    companion object {
        /**
         * Gives the same value as the no-argument constructor.
         */
        @JvmStatic
        fun default() = NoButtonMode(false)
    }

    override fun clone(): NoButtonMode =
        NoButtonMode(
            visible
        )

}
