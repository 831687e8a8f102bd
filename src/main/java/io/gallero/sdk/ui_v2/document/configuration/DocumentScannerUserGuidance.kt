package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * The user guidance of the camera screen: the hint under the finder that tells what the detector
 * sees, with its visibility, default [title], [background] and per-state texts [statesTitles].
 */
data class DocumentScannerUserGuidance(
    var visibility: UserGuidanceVisibility = UserGuidanceVisibility.ENABLED,
    var title: StyledText = StyledText(text = "?cameraUserGuidanceStart", color = GalleroColor("?sbColorOnPrimary", false)),
    var background: BackgroundStyle = BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false)),
    var statesTitles: DocumentScannerGuidanceStates = DocumentScannerGuidanceStates(),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visibility = if (source.containsKey("visibility")) UserGuidanceVisibility.fromJson(source["visibility"] as String) else UserGuidanceVisibility.ENABLED,
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text = "?cameraUserGuidanceStart", color = GalleroColor("?sbColorOnPrimary", false)),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(fillColor = GalleroColor("?sbColorSurfaceLow", false)),
        statesTitles = if (source.containsKey("statesTitles")) DocumentScannerGuidanceStates(source["statesTitles"] as Map<String, Any?>) else DocumentScannerGuidanceStates(),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visibility", visibility.toJson())
        put("title", title.toJson(config))
        put("background", background.toJson(config))
        put("statesTitles", statesTitles.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): DocumentScannerUserGuidance = DocumentScannerUserGuidance(
        visibility = visibility,
        title = title.clone(),
        background = background.clone(),
        statesTitles = statesTitles.clone(),
    )

    override fun describeContents(): Int = 0

    /** Writes the fields in constructor order; [CREATOR] reads them back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(visibility)
        dest.writeValue(title)
        dest.writeValue(background)
        dest.writeValue(statesTitles)
    }

    companion object {
        @JvmStatic
        fun default() = DocumentScannerUserGuidance()

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerUserGuidance> = object : Parcelable.Creator<DocumentScannerUserGuidance> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): DocumentScannerUserGuidance {
                val loader = DocumentScannerUserGuidance::class.java.classLoader
                return DocumentScannerUserGuidance(
                    parcel.readValue(loader) as UserGuidanceVisibility,
                    parcel.readValue(loader) as StyledText,
                    parcel.readValue(loader) as BackgroundStyle,
                    parcel.readValue(loader) as DocumentScannerGuidanceStates,
                )
            }

            override fun newArray(size: Int): Array<DocumentScannerUserGuidance?> = arrayOfNulls(size)
        }
    }
}
