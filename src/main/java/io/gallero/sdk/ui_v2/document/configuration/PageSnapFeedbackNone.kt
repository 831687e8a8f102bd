package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * No animation after a snap.
 */
@Parcelize
class PageSnapFeedbackNone() : PageSnapFeedbackMode(), Parcelable {
    override val _type: String get() = "PageSnapFeedbackNone"

    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
    }

    /** A deep copy: nested configurations and colours are copied too. */
    override fun clone(): PageSnapFeedbackNone = PageSnapFeedbackNone()

    companion object {
        @JvmStatic
        fun default() = PageSnapFeedbackNone()
    }
}
