/*
 * An IntroImage variant whose only data is its type tag. Construction from JSON or a map ignores
 * every key, toJson writes just _type, and clone and default each return a new instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
class MedicalCertificateIntroImage() : IntroImage(), Parcelable {
    override val _type: String = "MedicalCertificateIntroImage"

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())
    /**
     * Keeps nothing from the map, so a round trip through toJson gives back only the tag.
     */
    constructor(source: Map<String, Any?>): this()

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().also { map ->
        map.put("_type",_type)
    }

    companion object {
        @JvmStatic
        fun default() = MedicalCertificateIntroImage()
    }

    override fun clone(): MedicalCertificateIntroImage =
        MedicalCertificateIntroImage()

}
