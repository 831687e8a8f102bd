/*
 * Holds the styling and behaviour settings for a barcode list sheet: colors, texts, buttons, an
 * empty-list placeholder and swipe-to-delete. Each setting has a literal default, so an instance
 * can be built empty, from a key/value map, from a JSONObject converted to such a map, or from a
 * Parcel. toJson writes the settings under the same keys the map constructor reads. writeToParcel
 * and the Parcel constructor must handle the seventeen values in the same order. clone gives a
 * copy whose nested settings are rebuilt rather than shared.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * As a data class, equals, hashCode and copy cover all seventeen constructor properties. copy()
 * reuses the same nested objects, so editing a nested var on the copy also changes the original;
 * clone() avoids that. The title text carries a %d specifier, so whoever formats it must pass one
 * integer.
 */
data class SheetContent(
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),

    var manualCountChangeEnabled: Boolean = true,
    var manualCountOutlineColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var manualCountChangeColor: GalleroColor = GalleroColor("?sbColorPrimary", false),

    var title: StyledText = StyledText(
        text = "%d items",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var clearAllButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "Clear all",
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            useShadow = false,
            color = GalleroColor("?sbColorOnSurface", false),
            iconVisible = false
        )
    ),

    var barcodeItemTitle: StyledText = StyledText(
        visible = true,
        text = "BARCODE_TITLE",
        color = GalleroColor("?sbColorOnSurface", false),
        useShadow = false
    ),
    var barcodeItemSubtitle: StyledText = StyledText(
        text = "BARCODE_SUBTITLE",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),
    var barcodeItemImageVisible: Boolean = true,

    var submitButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "Submit",
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            useShadow = false,
            color = GalleroColor("?sbColorOnSurface", false),
            iconVisible = false
        )
    ),
    var startScanningButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "Start scanning",
        background = BackgroundStyle(
            strokeColor = GalleroColor("?sbColorPrimary", false),
            fillColor = GalleroColor("?sbColorPrimary", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            useShadow = true,
            color = GalleroColor("?sbColorOnPrimary", false),
            iconVisible = false
        )
    ),

    var placeholderTitle: StyledText = StyledText(
        text = "No barcodes here!",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var placeholderSubtitle: StyledText = StyledText(
        text = "The barcode list is currently empty. Close this sheet and scan your items to add them.",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),
    var placeholderIconBackground: GalleroColor = GalleroColor("?sbColorOutline", false),
    var placeholderIcon: IconStyle = IconStyle(
        visible = true,
        color = GalleroColor("?sbColorOnSurface", false),
    ),

    var swipeToDelete: SwipeToDelete = SwipeToDelete(
        enabled = true,
        backgroundColor = GalleroColor("?sbColorNegative", false),
        iconColor = GalleroColor("?sbColorOnPrimary", false)
    )

) : Parcelable {

    // Reads each setting from the map only when its key is present; if the key is absent, a
    // fallback built from literal values is used instead. Color settings must be plain strings and
    // flags must be Booleans. Nested settings must be maps handed to that type's own map
    // constructor. A key that is present but holds null or another type fails the cast and throws,
    // because the defaults apply only when the key is missing. Unknown keys are ignored.
    constructor(source: Map<String, Any?>) : this(
        sheetColor = if (source.containsKey("sheetColor"))
            GalleroColor(source["sheetColor"] as String, false)
        else GalleroColor("?sbColorSurface", false),

        dividerColor = if (source.containsKey("dividerColor"))
            GalleroColor(source["dividerColor"] as String, false)
        else GalleroColor("?sbColorOutline", false),

        manualCountChangeEnabled = if (source.containsKey("manualCountChangeEnabled"))
            source["manualCountChangeEnabled"] as Boolean
        else true,
        manualCountOutlineColor = if (source.containsKey("manualCountOutlineColor"))
            GalleroColor(source["manualCountOutlineColor"] as String, false)
        else GalleroColor("?sbColorOutline", false),
        manualCountChangeColor = if (source.containsKey("manualCountChangeColor"))
            GalleroColor(source["manualCountChangeColor"] as String, false)
        else GalleroColor("?sbColorPrimary", false),

        title = if (source.containsKey("title")) {
            // The cast cannot check the map's generic types at runtime, so a map with non-String
            // keys is only caught inside StyledText's constructor, if at all.
            @Suppress("UNCHECKED_CAST")
            StyledText(source["title"] as Map<String, Any?>)
        } else StyledText(
            text = "%d items",
            color = GalleroColor("?sbColorOnSurface", false)
        ),

        clearAllButton = if (source.containsKey("clearAllButton")) {
            // The fallback passes BackgroundStyle and ForegroundStyle arguments by position, so
            // reordering those constructors' parameters would silently change this default.
            @Suppress("UNCHECKED_CAST")
            ButtonConfiguration(source["clearAllButton"] as Map<String, Any?>)
        } else ButtonConfiguration(
            visible = true,
            text = "Clear all",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                1.0
            ),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),

        barcodeItemTitle = if (source.containsKey("barcodeItemTitle")) {
            // The fallback is given by position (visible, text, color, shadow, as in the primary
            // default), so it depends on StyledText's parameter order.
            @Suppress("UNCHECKED_CAST")
            StyledText(source["barcodeItemTitle"] as Map<String, Any?>)
        } else
            StyledText(
                true,
                "BARCODE_TITLE",
                GalleroColor("?sbColorOnSurface", false),
                false
            ),

        barcodeItemSubtitle = if (source.containsKey("barcodeItemSubtitle")) {
            @Suppress("UNCHECKED_CAST")
            StyledText(source["barcodeItemSubtitle"] as Map<String, Any?>)
        } else StyledText(
            text = "BARCODE_SUBTITLE",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),

        barcodeItemImageVisible =
        if (source.containsKey("barcodeItemImageVisible")) source["barcodeItemImageVisible"] as Boolean else true,

        submitButton = if (source.containsKey("submitButton")) {
            @Suppress("UNCHECKED_CAST")
            ButtonConfiguration(source["submitButton"] as Map<String, Any?>)
        } else ButtonConfiguration(
            visible = true, text = "Submit",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                1.0
            ),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),

        startScanningButton = if (source.containsKey("startScanningButton")) {
            @Suppress("UNCHECKED_CAST")
            ButtonConfiguration(source["startScanningButton"] as Map<String, Any?>)
        } else ButtonConfiguration(
            visible = true,
            text = "Start scanning",
            background = BackgroundStyle(
                GalleroColor("?sbColorPrimary", false),
                GalleroColor("?sbColorPrimary", false),
                1.0
            ),
            foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),

        placeholderTitle = if (source.containsKey("placeholderTitle")) {
            @Suppress("UNCHECKED_CAST")
            StyledText(source["placeholderTitle"] as Map<String, Any?>)
        } else StyledText(
            text = "No barcodes here!",
            color = GalleroColor("?sbColorOnSurface", false)
        ),

        placeholderSubtitle = if (source.containsKey("placeholderSubtitle")) {
            @Suppress("UNCHECKED_CAST")
            StyledText(source["placeholderSubtitle"] as Map<String, Any?>)
        } else StyledText(
            text = "The barcode list is currently empty. Close this sheet and scan your items to add them.",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),

        placeholderIconBackground = if (source.containsKey("placeholderIconBackground"))
            GalleroColor(source["placeholderIconBackground"] as String, false)
        else GalleroColor("?sbColorOutline", false),

        placeholderIcon = if (source.containsKey("placeholderIcon")) {
            // The positional fallback sets the icon visible and colors it with the
            // surface-foreground color.
            @Suppress("UNCHECKED_CAST")
            IconStyle(source["placeholderIcon"] as Map<String, Any?>)
        } else IconStyle(true, GalleroColor("?sbColorOnSurface", false)),

        swipeToDelete = if (source.containsKey("swipeToDelete")) {
            // A swipeToDelete entry is read the same way as the other nested settings: its map
            // goes to the SwipeToDelete map constructor.
            @Suppress("UNCHECKED_CAST")
            SwipeToDelete(source["swipeToDelete"] as Map<String, Any?>)
        } else SwipeToDelete(
            enabled = true,
            backgroundColor = GalleroColor("?sbColorNegative", false),
            iconColor = GalleroColor("?sbColorOnPrimary", false)
        )
    )

    // Converts the JSON to a map and reuses the map constructor, so JSON input gets the same
    // defaults and the same casting rules.
    constructor(json: JSONObject) : this(json.toMap())

    // Every setting is always written, so the result can be read back by the JSONObject
    // constructor without relying on defaults. The config is passed only to nested objects; plain
    // colors serialize without it.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())

        // Booleans are stored as JSON booleans, which matches the Boolean cast in the map
        // constructor.
        put("manualCountChangeEnabled", manualCountChangeEnabled)
        put("manualCountOutlineColor", manualCountOutlineColor.toJson())
        put("manualCountChangeColor", manualCountChangeColor.toJson())

        // Nested objects receive the same config, so one setting controls the output of the whole
        // tree.
        put("title", title.toJson(config))

        put("clearAllButton", clearAllButton.toJson(config))
        put("barcodeItemTitle", barcodeItemTitle.toJson(config))
        put("barcodeItemSubtitle", barcodeItemSubtitle.toJson(config))
        put("barcodeItemImageVisible", barcodeItemImageVisible)

        put("submitButton", submitButton.toJson(config))
        put("startScanningButton", startScanningButton.toJson(config))

        put("placeholderTitle", placeholderTitle.toJson(config))
        put("placeholderSubtitle", placeholderSubtitle.toJson(config))
        // This color sits between nested entries but, like the other plain colors, is written
        // without the config.
        put("placeholderIconBackground", placeholderIconBackground.toJson())
        put("placeholderIcon", placeholderIcon.toJson(config))

        // Together with the entries above, this covers the same seventeen keys the map constructor
        // looks for.
        put("swipeToDelete", swipeToDelete.toJson(config))
    }

    // Arguments are positional and must match both the primary constructor's parameter order and
    // the write order in writeToParcel. Example: the third read is an int, so if it were taken as
    // a parcelable every later value would shift. Booleans come back as true for any non-zero int.
    // Each !! throws if a null parcelable was read. swipeToDelete is read last, straight through
    // its CREATOR, because it is written inline without a class header.
    constructor(source: Parcel) : this(
        source.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
        source.readInt() != 0,
        source.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<ButtonConfiguration>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
        source.readInt() != 0,
        source.readParcelable<ButtonConfiguration>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<ButtonConfiguration>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<StyledText>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<GalleroColor>(SheetContent::class.java.classLoader)!!,
        source.readParcelable<IconStyle>(SheetContent::class.java.classLoader)!!,
        SwipeToDelete.CREATOR.createFromParcel(source)
    )

    // Zero signals that no file descriptors are among the parceled contents.
    override fun describeContents() = 0

    // The write order defines the parcel layout, so adding or moving a setting requires the same
    // change in the Parcel constructor. writeParcelable records each nested object's class so that
    // readParcelable can find its creator with the given class loader.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sheetColor, flags)
        dest.writeParcelable(dividerColor, flags)
        // Parcel has no boolean write here, so the flag is written as 1 or 0 and read back with !=
        // 0.
        dest.writeInt((if (manualCountChangeEnabled) 1 else 0))
        dest.writeParcelable(manualCountOutlineColor, flags)
        dest.writeParcelable(manualCountChangeColor, flags)
        dest.writeParcelable(title, flags)
        dest.writeParcelable(clearAllButton, flags)
        dest.writeParcelable(barcodeItemTitle, flags)
        dest.writeParcelable(barcodeItemSubtitle, flags)
        dest.writeInt((if (barcodeItemImageVisible) 1 else 0))
        dest.writeParcelable(submitButton, flags)
        dest.writeParcelable(startScanningButton, flags)
        dest.writeParcelable(placeholderTitle, flags)
        dest.writeParcelable(placeholderSubtitle, flags)
        dest.writeParcelable(placeholderIconBackground, flags)
        dest.writeParcelable(placeholderIcon, flags)
        // The parcel is written directly, with no class name before it, so the reader must call
        // SwipeToDelete.CREATOR rather than readParcelable; changing one side alone corrupts the
        // read.
        swipeToDelete.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SheetContent> = object : Parcelable.Creator<SheetContent> {
            // Delegates to the Parcel constructor, so the read order stays defined in one place.
            override fun createFromParcel(source: Parcel): SheetContent = SheetContent(source)
            // The array is filled with nulls; the Parcelable machinery fills its slots afterwards.
            override fun newArray(size: Int): Array<SheetContent?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default(): SheetContent = SheetContent()
    }

    // Builds new GalleroColor instances from each value and delegates nested objects to their own
    // clone. Since all fields are var, this keeps later edits to the copy's colors from reaching
    // this instance.
    fun clone(): SheetContent = SheetContent(
        sheetColor = GalleroColor(sheetColor.value),
        dividerColor = GalleroColor(dividerColor.value),

        manualCountChangeEnabled = manualCountChangeEnabled,
        manualCountOutlineColor = GalleroColor(manualCountOutlineColor.value),
        manualCountChangeColor = GalleroColor(manualCountChangeColor.value),

        title = title.clone(),
        clearAllButton = clearAllButton.clone(),

        barcodeItemTitle = barcodeItemTitle.clone(),
        barcodeItemSubtitle = barcodeItemSubtitle.clone(),
        barcodeItemImageVisible = barcodeItemImageVisible,

        submitButton = submitButton.clone(),
        startScanningButton = startScanningButton.clone(),

        placeholderTitle = placeholderTitle.clone(),
        placeholderSubtitle = placeholderSubtitle.clone(),
        placeholderIconBackground = GalleroColor(placeholderIconBackground.value),
        placeholderIcon = placeholderIcon.clone(),

        swipeToDelete = swipeToDelete.clone()
    )
}
