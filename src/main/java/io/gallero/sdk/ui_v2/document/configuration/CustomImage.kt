package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * An introduction picture loaded from [uri] (a file, content or web address) instead of a bundled
 * one.
 */
@Parcelize
data class CustomImage(
    var uri: String = "",
) : IntroImage(), Parcelable {
    override val _type: String get() = "CustomImage"

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /** An absent "uri" gives an empty one. */
    constructor(source: Map<String, Any?>) : this(
        uri = if (source.containsKey("uri")) source["uri"] as String else "",
    )

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().also { map ->
        map.put("_type", _type)
        map.put("uri", uri)
    }

    override fun clone(): CustomImage = CustomImage(uri)
}
