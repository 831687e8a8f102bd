/*
 * Holds the settings of the introduction sheet and moves them between three forms: a map or JSON
 * object from a caller, JSON again through toJson, and an Android Parcel through its own
 * writeToParcel and CREATOR pair. Parsing turns JSON into a map and reads each key, building
 * nested values with their own types' map constructors and IntroListEntry for every element of
 * items. The Parcel holds the eight fields by position only, so writeToParcel, createFromParcel
 * and the constructor's parameter order have to change together.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONArray
import org.json.JSONObject

/**
 * The introduction bottom sheet of the camera screen: a title, an optional subtitle and a list of
 * picture-and-text [items], closed with [topBarDoneButton]; [showAutomatically] opens it when the
 * camera screen starts.
 */
data class IntroductionScreenConfiguration(
    var showAutomatically: Boolean = false,
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var title: StyledText = StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var subtitle: StyledText = StyledText(visible = false, text = "?introScreenSubtitle", color = GalleroColor("?sbColorOnSurface", false)),
    var items: List<IntroListEntry> = listOf(IntroListEntry(image = DocumentIntroImage(), text = StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurface", false)))),
    var topBarDoneButton: ButtonConfiguration = ButtonConfiguration(text = "?introScreenDoneButton", accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false))),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        showAutomatically = if (source.containsKey("showAutomatically")) source["showAutomatically"] as Boolean else false,
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        dividerColor = if (source.containsKey("dividerColor")) GalleroColor(source["dividerColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        handlerColor = if (source.containsKey("handlerColor")) GalleroColor(source["handlerColor"] as String, false) else GalleroColor("?sbColorOutline", false),
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = if (source.containsKey("subtitle")) StyledText(source["subtitle"] as Map<String, Any?>) else StyledText(visible = false, text = "?introScreenSubtitle", color = GalleroColor("?sbColorOnSurface", false)),
        items = if (source.containsKey("items")) (source["items"] as List<Map<String, Any?>>).map { IntroListEntry(it) } else listOf(IntroListEntry(image = DocumentIntroImage(), text = StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurface", false)))),
        topBarDoneButton = if (source.containsKey("topBarDoneButton")) ButtonConfiguration(source["topBarDoneButton"] as Map<String, Any?>) else ButtonConfiguration(text = "?introScreenDoneButton", accessibilityDescription = "?accessibilityDescriptionIntroScreenDoneButton", background = BackgroundStyle(fillColor = GalleroColor("#00000000", false)), foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false))),
    )

    /**
     * Reads the JSON through toMap and the map constructor, so JSON keys and fallbacks are the
     * same as for a map.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("showAutomatically", showAutomatically)
        // Colours are written through their own toJson without the config; the map constructor
        // reads each of these keys back with a String cast.
        put("backgroundColor", backgroundColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("handlerColor", handlerColor.toJson())
        put("title", title.toJson(config))
        put("subtitle", subtitle.toJson(config))
        // Items keep their list order in the array. The map constructor treats a present but empty
        // items list as no items, not as the default single DocumentIntroImage entry, because only
        // an absent key falls back.
        put("items", JSONArray(items.map { it.toJson(config) }))
        put("topBarDoneButton", topBarDoneButton.toJson(config))
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): IntroductionScreenConfiguration = IntroductionScreenConfiguration(
        showAutomatically = showAutomatically,
        backgroundColor = GalleroColor(backgroundColor.value),
        dividerColor = GalleroColor(dividerColor.value),
        handlerColor = GalleroColor(handlerColor.value),
        title = title.clone(),
        subtitle = subtitle.clone(),
        items = items.map { it.clone() },
        topBarDoneButton = topBarDoneButton.clone(),
    )

    /**
     * Zero declares no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int = 0

    /** Writes the fields in constructor order; [CREATOR] reads them back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(showAutomatically)
        dest.writeValue(backgroundColor)
        dest.writeValue(dividerColor)
        dest.writeValue(handlerColor)
        dest.writeValue(title)
        dest.writeValue(subtitle)
        // The list is written element by element, each IntroListEntry as a Parcelable with its
        // class name, and comes back from readValue as a list.
        dest.writeValue(items)
        dest.writeValue(topBarDoneButton)
    }

    companion object {
        /**
         * Lets Java call default() as a static method; it returns the same as the no-argument
         * constructor.
         */
        @JvmStatic
        fun default() = IntroductionScreenConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<IntroductionScreenConfiguration> = object : Parcelable.Creator<IntroductionScreenConfiguration> {
            // Needed for the cast to List<IntroListEntry>, whose element type is not checked at
            // run time.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): IntroductionScreenConfiguration {
                // readValue uses this loader to find the classes of the parcelled values, which a
                // null loader may not find.
                val loader = IntroductionScreenConfiguration::class.java.classLoader
                // Arguments are read by position in the order writeToParcel wrote them. A read out
                // of step onto another type fails its cast, while swapping dividerColor and
                // handlerColor, both GalleroColor, would pass silently with the two colours
                // exchanged.
                return IntroductionScreenConfiguration(
                    parcel.readValue(loader) as Boolean,
                    parcel.readValue(loader) as GalleroColor,
                    parcel.readValue(loader) as GalleroColor,
                    parcel.readValue(loader) as GalleroColor,
                    parcel.readValue(loader) as StyledText,
                    parcel.readValue(loader) as StyledText,
                    parcel.readValue(loader) as List<IntroListEntry>,
                    parcel.readValue(loader) as ButtonConfiguration,
                )
            }

            // Builds the typed array the framework asks for when unparcelling arrays of this type;
            // its slots start as null.
            override fun newArray(size: Int): Array<IntroductionScreenConfiguration?> = arrayOfNulls(size)
        }
    }
}
