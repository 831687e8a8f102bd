package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * What the camera screen shows when a page is snapped: a short blink of the preview
 * ([cameraBlinkEnabled]) and the animation [snapFeedbackMode].
 */
data class CaptureFeedback(
    var cameraBlinkEnabled: Boolean = true,
    var snapFeedbackMode: PageSnapFeedbackMode = PageSnapCheckMarkAnimation(),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        cameraBlinkEnabled = if (source.containsKey("cameraBlinkEnabled")) source["cameraBlinkEnabled"] as Boolean else true,
        snapFeedbackMode = if (source.containsKey("snapFeedbackMode")) PageSnapFeedbackMode(source["snapFeedbackMode"] as Map<String, Any?>) else PageSnapCheckMarkAnimation(),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("cameraBlinkEnabled", cameraBlinkEnabled)
        put("snapFeedbackMode", snapFeedbackMode.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): CaptureFeedback = CaptureFeedback(
        cameraBlinkEnabled = cameraBlinkEnabled,
        snapFeedbackMode = snapFeedbackMode.clone(),
    )

    override fun describeContents(): Int = 0

    /** Writes the fields in constructor order; [CREATOR] reads them back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(cameraBlinkEnabled)
        dest.writeValue(snapFeedbackMode)
    }

    companion object {
        @JvmStatic
        fun default() = CaptureFeedback()

        @JvmField
        val CREATOR: Parcelable.Creator<CaptureFeedback> = object : Parcelable.Creator<CaptureFeedback> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): CaptureFeedback {
                val loader = CaptureFeedback::class.java.classLoader
                return CaptureFeedback(
                    parcel.readValue(loader) as Boolean,
                    parcel.readValue(loader) as PageSnapFeedbackMode,
                )
            }

            override fun newArray(size: Int): Array<CaptureFeedback?> = arrayOfNulls(size)
        }
    }
}
