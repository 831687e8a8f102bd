/*
 * A field-free IntroImage child: every constructor gives an equal empty instance, and its JSON
 * holds only "_type", which IntroImage's factory reads to rebuild it.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * The bundled introduction picture for scanning ID cards.
 */
@Parcelize
class IdCardIntroImage() : IntroImage(), Parcelable {
    /**
     * Must stay equal to the "IdCardIntroImage" branch in IntroImage's factory, or written JSON
     * cannot be read back.
     */
    override val _type: String = "IdCardIntroImage"

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Reads no key, not even "_type".
     */
    constructor(source: Map<String, Any?>) : this()

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().also { map ->
        map.put("_type", _type)
    }

    override fun clone(): IdCardIntroImage = IdCardIntroImage()
}
