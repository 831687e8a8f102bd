package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * One item of the introduction screen: an [image] above its explanation [text].
 */
@Parcelize
data class IntroListEntry(
    var image: IntroImage = NoIntroImage(),
    var text: StyledText = StyledText(text = "", color = GalleroColor("?sbColorOnSurface", false)),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        image = if (source.containsKey("image")) IntroImage(source["image"] as Map<String, Any?>) else NoIntroImage(),
        text = if (source.containsKey("text")) StyledText(source["text"] as Map<String, Any?>) else StyledText(text = "", color = GalleroColor("?sbColorOnSurface", false)),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("image", image.toJson(config))
        put("text", text.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): IntroListEntry = IntroListEntry(
        image = image.clone(),
        text = text.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = IntroListEntry()
    }
}
