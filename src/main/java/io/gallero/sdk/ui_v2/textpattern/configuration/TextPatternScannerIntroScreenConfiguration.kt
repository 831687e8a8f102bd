package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * The text pattern scanner's introduction sheet: image, texts, colours and its button.
 */
data class TextPatternScannerIntroScreenConfiguration(
    /** Image shown at the top of the introduction. */
    var image: TextPatternScannerIntroImage = TextPatternIntroGeneralField(),
    /** Colour of the sheet. */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    /** Colour of the lines between the sections. */
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    /** Colour of the drag handle at the top of the sheet. */
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    /** Title of the introduction. */
    var title: StyledText = StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false)),
    /** Text explaining how to scan. */
    var explanation: StyledText = StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurface", false)),
    /** Button that closes the introduction. */
    var doneButton: ButtonConfiguration = ButtonConfiguration(text = "?introScreenDoneButton", accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton", background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
    /** Whether the introduction opens by itself when the screen starts. */
    var showAutomatically: Boolean = false,
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        image = if (source.containsKey("image")) TextPatternScannerIntroImage(source["image"] as Map<String, Any?>) else TextPatternIntroGeneralField(),
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        dividerColor = if (source.containsKey("dividerColor")) GalleroColor(source["dividerColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        handlerColor = if (source.containsKey("handlerColor")) GalleroColor(source["handlerColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false)),
        explanation = if (source.containsKey("explanation")) StyledText(source["explanation"] as Map<String, Any?>) else StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurface", false)),
        doneButton = if (source.containsKey("doneButton")) ButtonConfiguration(source["doneButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?introScreenDoneButton", accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton", background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0), foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))),
        showAutomatically = if (source.containsKey("showAutomatically")) source["showAutomatically"] as Boolean else false,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("image", image.toJson(config))
        put("backgroundColor", backgroundColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("handlerColor", handlerColor.toJson())
        put("title", title.toJson(config))
        put("explanation", explanation.toJson(config))
        put("doneButton", doneButton.toJson(config))
        put("showAutomatically", showAutomatically)
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): TextPatternScannerIntroScreenConfiguration = TextPatternScannerIntroScreenConfiguration(
        image = image.clone(),
        backgroundColor = GalleroColor(backgroundColor.value),
        dividerColor = GalleroColor(dividerColor.value),
        handlerColor = GalleroColor(handlerColor.value),
        title = title.clone(),
        explanation = explanation.clone(),
        doneButton = doneButton.clone(),
        showAutomatically = showAutomatically,
    )

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternScannerIntroScreenConfiguration> = object : Parcelable.Creator<TextPatternScannerIntroScreenConfiguration> {
            override fun createFromParcel(parcel: Parcel): TextPatternScannerIntroScreenConfiguration = TextPatternScannerIntroScreenConfiguration(JSONObject(parcel.readString()!!))
            override fun newArray(size: Int): Array<TextPatternScannerIntroScreenConfiguration?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = TextPatternScannerIntroScreenConfiguration()
    }
}
