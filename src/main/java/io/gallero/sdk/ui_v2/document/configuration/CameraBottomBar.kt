/*
 * Holds the configurable look of the camera screen's bottom bar: its mode and seven buttons
 * (import, auto and manual snapping toggles, shutter, torch on and off, preview). An instance
 * comes from the primary constructor with defaults, from a map or JSONObject that overrides only
 * the keys it contains, or from a Parcel. It goes back out through writeToParcel or toJson. The
 * Parcel writer and the Creator must keep the same field order, and the map constructor's
 * fallbacks must match the primary constructor's defaults.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.BottomBarMode
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * Represents the camera bottom bar.
 *
 * @property bottomBarMode Determines the appearance of the bottom bar in document scanning screens.
 * @property importButton Defines the appearance and accessibility of the “Import” button in document scanning screens.
 * @property autoSnappingModeButton Defines the appearance and accessibility of the toggle button to switch
 * between the modes for automatically and manually capturing photos.
 * @property manualSnappingModeButton Defines the appearance and accessibility of the toggle button to switch
 * between the modes for manually and automatically capturing photos.
 * @property shutterButton Defines the appearance and accessibility of the shutter button in document scanning screens.
 * @property torchOnButton Defines the appearance and accessibility of the “Torch on” button in document scanning screens.
 * @property torchOffButton Defines the appearance and accessibility of the “Torch off” button in document scanning screens.
 * @property previewButton Defines the appearance and accessibility of the “Preview” button in document scanning screens.
 */
data class CameraBottomBar(
    var bottomBarMode: BottomBarMode = BottomBarMode.SOLID,
    var importButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            text = "?cameraImportButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraImportButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var autoSnappingModeButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            text = "?cameraAutoSnapButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraAutoSnapButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var manualSnappingModeButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            text = "?cameraManualSnapButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraManualSnapButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var shutterButton: ShutterButton = ShutterButton(
        accessibilityDescription = "?accessibilityDescriptionCameraShutterButton"
    ),
    var torchOnButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            text = "?cameraTorchOnButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraTorchOnButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var torchOffButton: BarButtonConfiguration = BarButtonConfiguration(
        title = StyledText(
            false,
            text = "?cameraTorchOffButtonTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        accessibilityDescription = "?accessibilityDescriptionCameraTorchOffButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
    ),
    var previewButton: PreviewButton = PagePreviewMode()
) : Parcelable {

    // Builds each field from its key in the map when that key is present, and otherwise uses a
    // fallback that repeats the primary constructor's default. For example, a map holding only
    // "torchOnButton" parses that button and leaves the other seven fields at their defaults. A
    // key that is present but mapped to null is not treated as absent: the cast to a non-null type
    // throws instead.
    constructor(source: Map<String, Any?>) : this(
        bottomBarMode = if (source.containsKey("bottomBarMode")) {
            // The value must be a String, which BottomBarMode.fromJson turns into an enum
            // constant; any other type fails the cast.
            BottomBarMode.fromJson(source["bottomBarMode"] as String)
        } else {
            // Same default as the primary constructor; change both together or map-built and
            // default-built bars will differ.
            BottomBarMode.SOLID
        },
        importButton = if (source.containsKey("importButton")) {
            // The nested value must itself be a string-keyed map, such as the one JSONObject.toMap
            // produces for a nested object.
            BarButtonConfiguration(source["importButton"] as Map<String, Any?>)
        } else {
            // Copy of the importButton default from the primary constructor, with a transparent
            // background and the primary-colour title and icon.
            BarButtonConfiguration(
                title = StyledText(
                    false,
                    text = "?cameraImportButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                accessibilityDescription = "?accessibilityDescriptionCameraImportButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        autoSnappingModeButton = if (source.containsKey("autoSnappingModeButton")) {
            BarButtonConfiguration(source["autoSnappingModeButton"] as Map<String, Any?>)
        } else {
            BarButtonConfiguration(
                title = StyledText(
                    false,
                    text = "?cameraAutoSnapButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                accessibilityDescription = "?accessibilityDescriptionCameraAutoSnapButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        manualSnappingModeButton = if (source.containsKey("manualSnappingModeButton")) {
            BarButtonConfiguration(source["manualSnappingModeButton"] as Map<String, Any?>)
        } else {
            BarButtonConfiguration(
                title = StyledText(
                    false,
                    text = "?cameraManualSnapButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                accessibilityDescription = "?accessibilityDescriptionCameraManualSnapButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        shutterButton = if (source.containsKey("shutterButton")) {
            // Unlike the button maps, this value is cast with non-null values; only the
            // accessibility description differs from ShutterButton's own defaults when the key is
            // missing.
            ShutterButton(source["shutterButton"] as Map<String, Any>)
        } else {
            ShutterButton(accessibilityDescription = "?accessibilityDescriptionCameraShutterButton")
        },
        torchOnButton = if (source.containsKey("torchOnButton")) {
            BarButtonConfiguration(source["torchOnButton"] as Map<String, Any?>)
        } else {
            BarButtonConfiguration(
                title = StyledText(
                    false,
                    text = "?cameraTorchOnButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                accessibilityDescription = "?accessibilityDescriptionCameraTorchOnButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        torchOffButton = if (source.containsKey("torchOffButton")) {
            BarButtonConfiguration(source["torchOffButton"] as Map<String, Any?>)
        } else {
            BarButtonConfiguration(
                title = StyledText(
                    false,
                    text = "?cameraTorchOffButtonTitle",
                    color = GalleroColor("?sbColorOnPrimary", false)
                ),
                accessibilityDescription = "?accessibilityDescriptionCameraTorchOffButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        previewButton = if (source.containsKey("previewButton")) {
            // PreviewButton builds the preview configuration from the nested map; when the key is
            // absent the default is the PagePreviewMode variant.
            PreviewButton(source["previewButton"] as Map<String, Any?>)
        } else {
            PagePreviewMode()
        }
    )

    // Converts the JSON object to a map first, so JSON input follows exactly the same present-key
    // and fallback rules as the map constructor.
    constructor(json: JSONObject) : this(
        source = json.toMap()
    )

    // Zero, because the fields written to the Parcel hold no file descriptors.
    override fun describeContents(): Int = 0

    // Writes the fields in a fixed order that Creator.createFromParcel reads back one by one;
    // reordering, adding or removing a write here without the matching read shifts every later
    // field.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored as the enum constant's name and restored with valueOf, so renaming a constant
        // breaks reading a Parcel written under the old name.
        dest.writeString(this.bottomBarMode.name)
        // writeParcelable stores the class name before the contents, and readParcelable uses it to
        // find the matching CREATOR.
        dest.writeParcelable(this.importButton, flags)
        dest.writeParcelable(this.autoSnappingModeButton, flags)
        dest.writeParcelable(this.manualSnappingModeButton, flags)
        // Written inline with no class name in front, so the reader must call
        // ShutterButton.CREATOR directly rather than readParcelable.
        this.shutterButton.writeToParcel(dest, flags)
        dest.writeParcelable(this.torchOnButton, flags)
        dest.writeParcelable(this.torchOffButton, flags)
        // The class name written here lets the reader restore the concrete PreviewButton type,
        // such as PagePreviewMode, instead of only the declared type.
        dest.writeParcelable(this.previewButton, flags)
    }

    // Writes one entry per field under the same keys the map constructor reads. The config is
    // passed to every nested button.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().also {
        // The mode serialises without the config, unlike the nested buttons below.
        it.put("bottomBarMode", this.bottomBarMode.toJson())
        it.put("importButton", this.importButton.toJson(config))
        it.put("autoSnappingModeButton", this.autoSnappingModeButton.toJson(config))
        it.put("manualSnappingModeButton", this.manualSnappingModeButton.toJson(config))
        it.put("shutterButton", this.shutterButton.toJson(config))
        it.put("torchOnButton", this.torchOnButton.toJson(config))
        it.put("torchOffButton", this.torchOffButton.toJson(config))
        it.put("previewButton", this.previewButton.toJson(config))
    }

    // Deep copy: the enum is shared, which is harmless since constants are fixed, and each nested
    // configuration is copied through its own clone. Editing the copy's buttons then leaves the
    // original alone, which a data-class copy() would not give, since it shares the nested
    // objects.
    fun clone(): CameraBottomBar = CameraBottomBar(
        bottomBarMode = this.bottomBarMode,
        importButton = this.importButton.clone(),
        autoSnappingModeButton = this.autoSnappingModeButton.clone(),
        manualSnappingModeButton = this.manualSnappingModeButton.clone(),
        shutterButton = this.shutterButton.clone(),
        torchOnButton = this.torchOnButton.clone(),
        torchOffButton = this.torchOffButton.clone(),
        previewButton = this.previewButton.clone()
    )

    // Static-style entry points used by Android's Parcel machinery and by Java callers.
    companion object {
        // Android finds a Parcelable's creator through a static field named CREATOR; @JvmField
        // exposes the property as that field rather than behind a getter.
        @JvmField
        val CREATOR: Parcelable.Creator<CameraBottomBar> = Creator()

        // @JvmStatic makes default() callable from Java as a static method; it returns a fresh
        // instance on each call, so callers may mutate it freely.
        @JvmStatic
        fun default(): CameraBottomBar = CameraBottomBar()
    }

    class Creator : Parcelable.Creator<CameraBottomBar> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them. Each !! throws if a
         * nested Parcelable comes back null, and the class loader passed in is used to resolve the
         * nested class names stored by writeParcelable.
         */
        override fun createFromParcel(parcel: Parcel): CameraBottomBar = CameraBottomBar(
            bottomBarMode = BottomBarMode.valueOf(parcel.readString()!!),
            importButton = parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            autoSnappingModeButton = parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            manualSnappingModeButton = parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            shutterButton = ShutterButton.CREATOR.createFromParcel(parcel),
            torchOnButton = parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            torchOffButton = parcel.readParcelable<BarButtonConfiguration>(CameraBottomBar::class.java.classLoader)!!,
            previewButton = parcel.readParcelable<PreviewButton>(CameraBottomBar::class.java.classLoader)!!
        )

        /**
         * Arrays start filled with nulls, as Parcel expects before it fills them.
         */
        override fun newArray(size: Int): Array<CameraBottomBar?> = arrayOfNulls(size)
    }

}
